// Stand-in for the Baidu navigation SDK (not available here): an obfuscated preset (destination) model, handed
// on as it is.
package com.baidu.navisdk.preset.model;

public class a {
}

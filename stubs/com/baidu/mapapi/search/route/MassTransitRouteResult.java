// Stand-in for the Baidu map SDK (not available here): the answer of a route search the app does not make.
package com.baidu.mapapi.search.route;

public class MassTransitRouteResult {
}

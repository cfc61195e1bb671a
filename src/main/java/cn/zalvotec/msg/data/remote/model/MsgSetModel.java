package cn.zalvotec.msg.data.remote.model;

/**
 * One alarm type: its code, its label and whether the user receives it (1) or not (0).
 */
public class MsgSetModel {
    /**
     * The same codes fill the comma list in the warn-type SettingValue.
     */
    public String Code;
    public String Text;
    public int IsOpen;
}

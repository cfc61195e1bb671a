package cn.zalvotec.order.data.remote.model;

/**
 * One command a device accepts, with its last value. Field names match the server's JSON keys;
 * type is set on the client to the group the command is shown in (101 switch, 102 direct order,
 * 103 setting).
 */
public class OrderModel {

    /**
     * The code sendOrder passes back to name this command.
     */
    public String OrderCode;
    public String Description;
    public String HelpText;
    /**
     * "radio" for a choice among OptionValues, anything else for free text.
     */
    public String ControlType;
    /**
     * The options of a radio command, comma separated, e.g. "开启,关闭".
     */
    public String OptionValues;
    /**
     * 0 for a setting that keeps a value, otherwise a direct order.
     */
    public int OrderType;
    /**
     * The last value sent, or the device's last answer to a direct order; the text "null" when
     * nothing has been sent yet.
     */
    public String OrderValue;
    /**
     * Not in the server's JSON, so it stays 0 after parsing until the client sets it.
     */
    public int type;
}

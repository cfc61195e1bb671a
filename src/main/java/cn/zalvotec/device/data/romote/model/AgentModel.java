/*
 * Holds one agent node with its device counts and can be passed between Android components as a
 * Parcelable; only six server fields travel through the parcel, in a fixed order that the
 * constructor and writeToParcel must keep in step.
 */
package cn.zalvotec.device.data.romote.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 代理商实体
 */
public class AgentModel implements Parcelable {

    public static final int EXPANDED = 0;

    public static final int COLLAPSED = 1;

    public static final int HIDDEN = 2;

    /**
     * state and subAgentList are not written to the parcel, so a copy made through CREATOR has
     * state 0, which equals EXPANDED, and subAgentList null.
     */
    public int state;
    public int AgentID;
    public int AgentLevel;
    public String AgentName;
    public int ParentID;
    public int TerAllCount;
    public int TerOnlineCount;

    public List<AgentModel> subAgentList;

    /**
     * Reads fields in the exact order writeToParcel writes them; a new field must be added at the
     * same position in both.
     */
    protected AgentModel(Parcel in) {
        AgentID = in.readInt();
        AgentLevel = in.readInt();
        AgentName = in.readString();
        ParentID = in.readInt();
        TerAllCount = in.readInt();
        TerOnlineCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(AgentID);
        dest.writeInt(AgentLevel);
        dest.writeString(AgentName);
        dest.writeInt(ParentID);
        dest.writeInt(TerAllCount);
        dest.writeInt(TerOnlineCount);
    }

    public static final Creator<AgentModel> CREATOR = new Creator<AgentModel>() {
        @Override
        public AgentModel createFromParcel(Parcel in) {
            return new AgentModel(in);
        }

        @Override
        public AgentModel[] newArray(int size) {
            return new AgentModel[size];
        }
    };
}

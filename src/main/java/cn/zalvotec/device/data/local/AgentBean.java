package cn.zalvotec.device.data.local;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One visible row of the agent tree with its expand state; rows are read back in insertion order.
 */
@Entity(tableName = "tb_agent")
public class AgentBean {

    /**
     * The id is generated on insert, so ordering by it gives insertion order. agentid is not a key
     * and may appear in several rows.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int agentid;
    public int state;

    public AgentBean(int agentid, int state) {
        this.agentid = agentid;
        this.state = state;
    }
}

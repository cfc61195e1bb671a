package cn.zalvotec.device.data.local;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One breadcrumb entry of the agent tree, root first in insertion order.
 */
@Entity(tableName = "tb_parent")
public class ParentBean {

    /**
     * The generated id keeps the breadcrumbs root first. agentid alone is not a key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int agentid;

    public ParentBean(int agentid) {
        this.agentid = agentid;
    }
}

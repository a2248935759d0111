/*
 * Holds one sport entry for an orderable list, mapped by the Table and Column annotations to table
 * t_sport with _index as the id column. The persisted fields are public and can also be read and
 * written through getters and setters. The isClicked flag has no column annotation and holds only
 * in-memory checked state through isChecked and setChecked.
 */
package com.tencent.yuezhan.bean;

import android.text.TextUtils;

import com.tencent.yuezhan.utils.db.annotation.Column;
import com.tencent.yuezhan.utils.db.annotation.Id;
import com.tencent.yuezhan.utils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "t_sport")
public class DragItem implements Serializable {

    private static final long serialVersionUID = -6465237897027410019L;

    @Column(name = "id", length = 4, type = "Integer")
    public Integer id = -1;// 运动项目id
    @Column(name = "belong_user_id", length = 30, type = "String")
    public String belongUserId;// 所属人
    @Column(name = "name", length = 20, type = "String")
    public String name = "";
    @Column(name = "sub_name", length = 20, type = "String")
    public String subName = "";
    @Column(name = "type", length = 4, type = "Integer")
    public Integer type;
    @Column(name = "order_id", length = 4, type = "Integer")
    public Integer orderId;// 排序
    @Column(name = "selected", length = 4, type = "Integer")
    public Integer selected;// 是否展示
    @Column(name = "_index", length = 10, type = "")
    @Id
    private int index;

    private boolean isClicked = false;

    public DragItem() {
        super();
    }

    /**
     * Leaves subName at its "" default and index at 0; the int arguments are boxed into the
     * Integer fields.
     */
    public DragItem(int id, String belongUserId, int type, String name, int orderId, int selected) {
        this.id = id;
        this.belongUserId = belongUserId;
        this.type = type;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public String getBelongUserId() {
        return belongUserId;
    }

    /**
     * Unboxes the Integer field; it starts at -1 and stays non-null unless direct field access
     * sets it to null.
     */
    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getOrderId() {
        return orderId;
    }

    public Integer getSelected() {
        return selected;
    }

    public String getSubName() {
        return subName;
    }

    public Integer getType() {
        return type;
    }

    public boolean isChecked() {
        return isClicked;
    }

    public void setBelongUserId(String belongUserId) {
        this.belongUserId = belongUserId;
    }

    public void setChecked(boolean status) {
        isClicked = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The name part is omitted when name is empty. For example, id 3, name "" and selected 1
        // give "ChannelItem [id=3, name=, selected=1]", while name "A" and subName "B" give
        // "name=A, sub_name=B" in that slot.
        return "ChannelItem [id=" + id +
            ", name=" + (TextUtils.isEmpty(name) ? "" : (name + ", sub_name=" + subName)) +
            ", selected=" + selected +
            "]";
    }
}

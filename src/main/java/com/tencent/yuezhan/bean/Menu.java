/*
 * Holds a menu entry's name, an id that defaults to -1, and a boolean read by isClassName and
 * written by setClassName. The boolean is false unless the third constructor or setClassName sets
 * it.
 */
package com.tencent.yuezhan.bean;

public class Menu {

    private String name;
    private int id = -1;
    private boolean isNewClass = false;
    
    public Menu(String name) {
        super();
        this.name = name;
        this.isNewClass = false;
    }
    
    /**
     * Sets only the name and id; the boolean stays false.
     */
    public Menu(String name, int id) {
        super();
        this.name = name;
        this.id = id;
    }
    
    /**
     * The id stays at -1.
     */
    public Menu(String name,boolean isClass) {
        super();
        this.name = name;
        this.isNewClass = isClass;
    }
    
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isClassName() {
        return isNewClass;
    }

    public void setClassName(boolean isClassName) {
        this.isNewClass = isClassName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
    
}

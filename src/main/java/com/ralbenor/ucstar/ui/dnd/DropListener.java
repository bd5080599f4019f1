/*
 * Callback for dropped data, tagged with one of two defined type codes, text or file.
 */
package com.ralbenor.ucstar.ui.dnd;

/**
 * 数据接受监听器
 * 
 *
 */
public interface DropListener {
	public static final int Drop_Text = 0;
    public static final int Drop_File = 1;
    
    void onDrop(int type,Object data);
}

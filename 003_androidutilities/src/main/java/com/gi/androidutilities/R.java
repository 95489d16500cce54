package com.gi.androidutilities;

/**
 * Commun R
 */
public final class R {
    /**
     * Attr
     */
    public static final class attr {}
    
	/**
	 * Animations
	 */
    public static final class anim {
        /** Hide menu */
        public static final int hide_menu=0x7f030000;
        /** Show menu */
        public static final int show_menu=0x7f030001;
    };
    
	/**
	 * Layouts
	 */
    public static final class layout {
    	/** Progress async task */
    	public static final int progress_async_task=0x7f020000; 
    	/** Progress async task locked */
    	public static final int progress_async_task_locked=0x7f020001; 
    }
    
	/**
	 * Ids
	 */
    public static final class id {
    	/** Progress Async task bar container */
    	public static final int progress_async_task_bar_container=0x7f050000;
    }
    
	/**
	 * Strings
	 */
    public static final class string {
    	/** Title of export dialog */
    	public static final int dialog_export_image_to_file_title=0x7f040000;
    	/** Message of export dialog */
    	public static final int dialog_export_image_to_file_mesagge=0x7f040001;
    }
}

package com.galdedex.receiver.daemon;

/**
 * Interface for SettingsMonitor to notify the changes made to Settings Table
 * to the listeners registered for the particular table through @code{Settings}
 * interface
 */
public interface SettingsChangeListener {
    /**
     * Called by SettingsMonitor when there is a change to corresponding 
     * Settings table
     */
    public void onSettingsChange();
}

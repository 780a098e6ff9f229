/*
 * Callbacks a host implements; CustomAdapter calls the list-delete success and failure ones.
 */
package com.zalnevo.freedrawing.utils;

public interface FileListener {

    boolean listFileDeleted = false;

    public void onFileAdded();

    public void onFileDeleted();

    public void onListFileDeleted();

    public void onFileDeleteFail();


}

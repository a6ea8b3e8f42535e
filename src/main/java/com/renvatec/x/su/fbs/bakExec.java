/*
 * Declares native static calls that start a subprocess and return its FileDescriptor, resize that
 * descriptor's window, wait on a process id and close it.
 */
package com.renvatec.x.su.fbs;

import java.io.FileDescriptor;

public class bakExec
{
    public static native FileDescriptor createSubprocess(String cmd,
                                                         String arg0, String arg1, int[] processId);
    public static native void setPtyWindowSize(FileDescriptor fd,
                                               int row, int col, int width, int height);
    public static native int waitFor(int processId);
    public static native void close(FileDescriptor fd);
}

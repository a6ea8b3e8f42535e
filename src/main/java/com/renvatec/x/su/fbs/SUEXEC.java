/*
 * Runs the command in xCmd through an su shell on a separate thread and captures what it prints.
 * Execute starts the process and three helper threads: one collects standard output into
 * scriptOutput, one collects error lines into scriptOutputError, and one idles while scriptRunning
 * is true. It then writes the command and an exit line, waits for the process and both readers,
 * and closes and destroys everything.
 */
package com.renvatec.x.su.fbs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

public class SUEXEC {

  public SUEXEC() {
    super();
  }

  public ExecuteThread executeThread = new ExecuteThread();

  int ExecuteResponse = 999;
  int ExecuteFinished = 1000;
  int ExecuteUpdateButton = 1001;

  /**
   * Command text written after the PATH export on the same line; Execute reads it only when it
   * writes to the shell.
   */
  public String xCmd = "";

  String processName = "";
  String processScript = "";

  Boolean AutoClose = true;

  int AutoCloseSeconds = 3;

  Timer AutoCloseTimer = new Timer(true);

  DataOutputStream stdin = null;

  DataInputStream stdout = null;

  public String scriptOutput = "";
  public String scriptOutputError = "";

  Boolean scriptRunning = false;
  /**
   * Volatile because the executing thread spins on it until the output reader sets it.
   */
  volatile Boolean stdoutFinished = false;
  Boolean stderrFinished = false;
  Thread stdoutThread = null;
  Thread stderrThread = null;
  Thread stdinThread = null;

  Process process = null;

  public class ExecuteThread extends Thread {

    @Override
    public void run() {
      super.setPriority(Thread.NORM_PRIORITY);

      Execute();
    }

    void Execute() {

      try {

        // Create a new SU process
        process = Runtime.getRuntime().exec("su");

        DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
        final DataInputStream stdout = new DataInputStream(process.getInputStream());
        final DataInputStream stderr = new DataInputStream(process.getErrorStream());

        stdinThread = new Thread() {
          @Override
          public void run() {
            super.setPriority(Thread.NORM_PRIORITY);

            while (scriptRunning) {
              try {
                Thread.sleep(200);
              } catch (Exception vExcep) {
              }
            }
          }
        };

        stdoutThread = new Thread() {
          @Override
          public void run() {
            super.setPriority(Thread.NORM_PRIORITY);

            try {
              ByteArrayOutputStream reply = new ByteArrayOutputStream();

              int nextChar;

              while (true) {
                nextChar = stdout.read();
                if (nextChar == -1)
                  break;

                reply.write(nextChar);
              }

              // Bytes are collected first and decoded in one step, so multi-byte UTF-8 characters
              // are not split while reading.
              scriptOutput = reply.toString("UTF-8");

              stdout.close();

              stdoutFinished = true;

            } catch (Exception vExcep) {
            }
          }
        };

        stderrThread = new Thread() {
          @Override
          public void run() {
            super.setPriority(Thread.NORM_PRIORITY);

            try {
              StringBuilder reply = new StringBuilder();

              String nextLine;

              while (true) {
                nextLine = stderr.readLine();
                if (nextLine == null)
                  break;

                // Separators go only between lines, so lines a and b give "a\nb" with no trailing
                // newline.
                if (reply.length() > 0)
                  reply.append('\n');
                reply.append(nextLine);
              }

              scriptOutputError = reply.toString();

              stderr.close();

              stderrFinished = true;

            } catch (Exception vExcep) {
            }
          }
        };

        // Set before the threads start so the stdin thread's loop does not end at once.
        scriptRunning = true;

        // Readers start before any input is written so the pipes are drained while the command
        // runs.
        stdoutThread.start();
        stderrThread.start();

        stdinThread.start();

        // Prepend the usual binary directories to PATH, then run the command
        stdin.write(("export PATH=/usr/bin:/usr/sbin:/bin:/sbin:/data/local/bin:/system/bin:/system/sbin:/system/xbin:/system/xbin/bb:$PATH;" + xCmd + "\n").getBytes("UTF-8"));

        // The exit line ends the su shell, which lets waitFor return and both output streams reach
        // end of stream.
        stdin.writeBytes("exit\n");

        stdin.flush();

        process.waitFor();

        // Wait for all Standard Output to be processed
        while (stdoutFinished == false) {
        }
        stderrThread.join();

        // Close Standard/Error Output and input
        stderr.close();
        stdout.close();

        stdin.close();

        stdoutThread = null;
        stderrThread = null;
        stdinThread = null;

        // Clearing this ends the stdin thread's sleep loop within about 200 ms.
        scriptRunning = false;

        process.destroy();

      } catch (Exception e) {
        // Stores the exception text as the error output.
        scriptOutputError = e.toString();
        scriptRunning = false;
        if (process != null)
          process.destroy();
      }
      AutoCloseTimer.cancel();

    }

  }

}

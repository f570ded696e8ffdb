package com.zenbevio.exit;

// Terminates the whole process when run.
final class ExitRunnable implements Runnable {
  @Override
  public void run() {
    // Status 0 reports a normal exit, and no code after this call runs.
    System.exit(0);
  }
}

/*
 * Runnable whose run method ends the whole JVM process at once with exit status zero.
 */
package com.zenbevio.mg;

final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        System.exit(0);
    }
}

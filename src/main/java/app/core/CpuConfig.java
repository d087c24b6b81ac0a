/*
 * Reads the processor count once, when the class initializes, for shared use.
 */
package app.core;

public abstract class CpuConfig {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

}

// Stand-in for Minecraft's ServerWorldProperties (class_5268): a world's weather.
package net.minecraft;

public class class_5268 {
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    // setClearWeatherTime
    public void method_167(int ticks) {
        clearWeatherTime = ticks;
    }

    // setRainTime
    public void method_164(int ticks) {
        rainTime = ticks;
    }

    // setThunderTime
    public void method_173(int ticks) {
        thunderTime = ticks;
    }

    // setRaining
    public void method_157(boolean raining) {
        this.raining = raining;
    }

    // setThundering
    public void method_147(boolean thundering) {
        this.thundering = thundering;
    }

    // host-side
    public boolean isThundering() {
        return thundering;
    }
}

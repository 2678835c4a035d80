package ui;

/** What the page tracker calls when a load stays silent past its watchdog: f(reason). */
public interface TrackerConfig extends r4.c_2 {
}

package mobi.alriro.lib.filter.gpu.effect;

/**
 * A filter whose picture moves with time. setTime gets the play time in milliseconds, counted
 * from the start of the effect; it may be called from any thread.
 */
public interface FilterTimeChangeListener {
    void setTime(float time);
}

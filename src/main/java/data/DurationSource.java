package data;

/** A source of duration values (readers cast to {@link DurationStore}). */
public interface DurationSource {
}

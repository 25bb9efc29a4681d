package model;

/** Metadata of the current session item. */
public class SessionMetadata {
}

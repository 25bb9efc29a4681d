package model;

/** Configuration of a session. */
public class SessionConfig {
}

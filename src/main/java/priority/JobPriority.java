package priority;

/** Priority of a scheduled job. */
public enum JobPriority {
    DEFAULT,
    HIGHEST
}

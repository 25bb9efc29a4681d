package runtime;

/** The evaluation of whether a session config can be reused. */
public class ReuseEvaluation {
}

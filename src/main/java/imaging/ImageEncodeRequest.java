package imaging;

/** A request to re-encode an image: the call's arguments and the reply given. */
public class ImageEncodeRequest {

    /** The method call; arguments is a List in the order RunnableTask kind 5 reads. */
    public static class Call {
        public Object arguments;

        public Call(Object arguments) {
            this.arguments = arguments;
        }
    }

    public final Call call;
    public byte[] result;
    public boolean replied;

    public ImageEncodeRequest(Object arguments) {
        this.call = new Call(arguments);
    }

    /** Keeps the reply; null means failure. */
    public void reply(byte[] bytes) {
        result = bytes;
        replied = true;
    }
}

// Stand-in for the vendor SDK's exception type (under the name the SDK gives it): thrown by the online
// calls when they fail, and handed to the on* hooks of the async calls.
public class Listener extends Exception {
    public Listener(String message) {
        super(message);
    }
}

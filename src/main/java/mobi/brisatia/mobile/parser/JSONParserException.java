package mobi.brisatia.mobile.parser;

/**
 * Thrown when JSON cannot be turned into the model class asked for.
 */
public class JSONParserException extends Exception {

    public JSONParserException(String message) {
        super(message);
    }

    public JSONParserException(String message, Throwable cause) {
        super(message, cause);
    }
}

import com.drabevio.flow.util.JsonPathConvert;

/**
 * Prints the JSON document args[0] reshaped by the format args[1].
 */
public class Example {

    public static void main(String[] args) throws Exception {
        System.out.println(JsonPathConvert.convert(args[0], args[1]));
    }
}

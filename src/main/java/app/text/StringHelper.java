package app.text;

public class StringHelper {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * A builder holding each part in turn, as String.valueOf gives it.
     */
    public static StringBuilder newBuilderWith(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts)
            builder.append(part);
        return builder;
    }
}

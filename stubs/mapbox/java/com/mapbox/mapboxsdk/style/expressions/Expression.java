// Stand-in for the Mapbox Maps SDK's Expression: keeps operator and arguments; toString gives the style-spec JSON array.
package com.mapbox.mapboxsdk.style.expressions;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Expression {

    private final String operator;
    private final Object[] arguments;

    /**
     * Arguments may be any object here; Mapbox's public constructor takes only Expression
     * arguments.
     */
    public Expression(@NonNull String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public String getOperator() {
        return operator;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public static Expression get(@NonNull String key) {
        return new Expression("get", key);
    }

    public static Expression literal(@NonNull String value) {
        return new Expression("literal", value);
    }

    public static Expression image(@NonNull Expression input) {
        return new Expression("image", input);
    }

    public static Expression rgba(@NonNull Number red, @NonNull Number green, @NonNull Number blue, @NonNull Number alpha) {
        return new Expression("rgba", red, green, blue, alpha);
    }

    public static Stop stop(@NonNull Object input, @NonNull Object output) {
        return new Stop(input, output);
    }

    /** ["match", input, label1, output1, ..., default] */
    public static Expression match(@NonNull Expression input, @NonNull Expression defaultOutput, @NonNull Stop... stops) {
        List<Object> args = new ArrayList<>();
        args.add(input);
        for (Stop stop : stops) {
            args.add(stop.input);
            args.add(stop.output);
        }
        args.add(defaultOutput);
        return new Expression("match", args.toArray());
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[\"").append(operator).append('"');
        for (Object argument : arguments) {
            builder.append(", ").append(argument instanceof String ? "\"" + argument + "\"" : argument);
        }
        return builder.append(']').toString();
    }

    public static class Stop {

        public final Object input;
        public final Object output;

        public Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}

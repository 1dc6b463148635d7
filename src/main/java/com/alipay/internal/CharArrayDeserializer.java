/*
 * Runtime-retained, documented marker with no members that may be placed only on other annotation
 * type declarations.
 */
package com.alipay.internal;

import java.lang.reflect.Type;
import java.util.Collection;

public class CharArrayDeserializer implements ValueDeserializer {

    @Override
    public <T> T deserialize(JsonParser parser, Type clazz, Object fieldName) {
        return (T) castToCharArray(parser);
    }

    /**
     * Reports code 4, the same token code that castToCharArray reads directly through stringValue.
     */
    @Override
    public int expectedToken() {
        return 4;
    }

    public static <T> T castToCharArray(JsonParser parser) {
        JsonLexer lexer = parser.lexer;
        // For token 4, the lexer's string value becomes the array, and the lexer is advanced with
        // argument 16 before returning.
        if (lexer.token() == 4) {
            String strVal = lexer.stringValue();
            lexer.nextToken(16);
            return (T) strVal.toCharArray();
        } else if (lexer.token() == 2) {
            Number longValue = lexer.numberValue();
            lexer.nextToken(16);
            return (T) longValue.toString().toCharArray();
        } else {
            boolean allSingleChars = true;
            Object value = parser.parse();
            if (value instanceof String) {
                return (T) ((String) value).toCharArray();
            } else if (value instanceof Collection) {
                // A collection is accepted only if no String element has a length other than 1, so
                // ["a","b"] gives {'a','b'} while ["ab"] throws.
                for (Object ob : (Collection) value) {
                    if ((ob instanceof String) && ((String) ob).length() != 1) {
                        allSingleChars = false;
                        break;
                    }
                }
                if (!allSingleChars) {
                    throw new JsonParseException("can not cast to char[]");
                }
                Collection<String> strList = (Collection) value;
                char[] chars = new char[strList.size()];
                int i = 0;
                for (String item : strList) {
                    chars[i] = item.charAt(0);
                    i++;
                }
                return (T) chars;
            } else if (value == null) {
                return null;
            } else {
                return (T) LoginInfoSerializer.toJsonString(value).toCharArray();
            }
        }
    }
}

package com.nordevia.java.sdk.annotations;

import com.nordevia.java.sdk.net.content.Body;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Base of the forms sent to the server. Fields annotated with FormField become parts of the
 * request body under their annotation names; null fields are left out. A collection or array
 * field gives one part per element under the same key, and a File value gives a file part.
 */
public class Form {

    public Body getParameters(Form form) {
        Body body = new Body();
        for (Field field : form.getClass().getDeclaredFields()) {
            FormField formField = field.getAnnotation(FormField.class);
            if (formField == null) {
                continue;
            }
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(form);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    addPart(body, formField.name(), item);
                }
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    addPart(body, formField.name(), Array.get(value, i));
                }
            } else {
                addPart(body, formField.name(), value);
            }
        }
        return body;
    }

    private void addPart(Body body, String name, Object value) {
        if (value instanceof File) {
            body.addPart(name, (File) value);
        } else if (value != null) {
            body.addPart(name, String.valueOf(value));
        }
    }
}

package com.caltetix.marsbase.entitys;

/**
 * A text shown to the user with the value behind it. toString gives the text, so wheel adapters
 * built on an array of pairs show it.
 */
public class TextValuePair<T> {
    private String text;
    private T value;

    public TextValuePair(String text, T value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}

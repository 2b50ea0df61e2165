/*
 * Wraps tag objects and renders each as "[tag]" in order, so tags "net" and 3 give "[net][3]";
 * null or empty tags yield "EmptyTags".
 */
package com.tordevio.core.log;

public class LogTags {

    public final Object[] tags;

    public LogTags(Object... tags){
        this.tags = tags;
    }

    @Override
    public String toString() {
        if(tags==null || tags.length==0){
            return "EmptyTags";
        }
        StringBuilder sb = new StringBuilder();
        for(Object t : tags){
            sb.append('[').append(t).append(']');
        }
        return sb.toString();
    }
}

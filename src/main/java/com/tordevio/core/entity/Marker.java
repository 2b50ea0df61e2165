package com.tordevio.core.entity;

import java.io.Serializable;

/** Marks the data classes that are kept, serialized and cached as they are. */
public interface Marker extends Serializable {
}

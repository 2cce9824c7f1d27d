package com.obrovex;

public @interface Nullable {
}

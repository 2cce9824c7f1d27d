package com.obrovex;

public @interface NonNull {
}

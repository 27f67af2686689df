// Stand-in for Cobblemon's SimpleObservable: calls its subscribers, in order, with each emitted value.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SimpleObservable<T> {
	private final List<Function1<T, Unit>> subscribers = new ArrayList<>();

	public void subscribe(Priority priority, Function1<T, Unit> handler) {
		subscribers.add(handler);
	}

	public void emit(T value) {
		subscribers.forEach(subscriber -> subscriber.invoke(value));
	}
}

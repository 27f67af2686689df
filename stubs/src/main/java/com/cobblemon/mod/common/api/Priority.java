// Stand-in for Cobblemon's Priority of an observable's subscription.
package com.cobblemon.mod.common.api;

public enum Priority {
	NORMAL
}

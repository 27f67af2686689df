// Stand-in for Cobblemon's DropEntry: one entry of a drop table.
package com.cobblemon.mod.common.api.drop;

public interface DropEntry {
	float getPercentage();
}

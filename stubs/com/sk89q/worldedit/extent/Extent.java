/* Stand-in for WorldEdit 7's Extent: where blocks can be set. */
package com.sk89q.worldedit.extent;

public interface Extent {
}

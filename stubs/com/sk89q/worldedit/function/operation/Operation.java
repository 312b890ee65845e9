/* Stand-in for WorldEdit 7's Operation: one step, returning the next or null. */
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {

    Operation resume() throws WorldEditException;
}

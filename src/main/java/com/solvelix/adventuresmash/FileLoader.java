package com.solvelix.adventuresmash;

/**
 * Where SpriteSheetFactory.createSheet may read a sheet's files from; a SpriteSheet reads its
 * regions through TextureLoader, so nothing is read from it.
 */
interface FileLoader
{
}

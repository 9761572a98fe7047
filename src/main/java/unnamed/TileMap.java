/*
 * Holds a map of grid cells loaded stage by stage from a stream: a terrain code per cell, data for
 * each cell's right and bottom boundary, object lists kept twice (under the cell of an object's
 * foot point and under the cell of its origin point), body and text-sprite index grids, a cached
 * passability grid and a small minimap image. loadStage must receive stages in an order where
 * sizes and tiles come before objects and bodies; stage 6 then builds the index grids, links
 * bodies, spawns objects and paints the minimap. Tile edits go through recordAndSetTile and
 * undoChanges, and object edits go through addObject, clearCellDeferred and flushDeferred, each
 * keeping cellObjects, originObjects and passable in step. Camera methods turn a view rectangle
 * into sprite lists, event records and in-view tests, and several helpers treat the map as
 * wrapping. Many helpers write results into the shared static scratch array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// TileMap -- the loaded map: terrain tiles, per-edge tile data,
// objects placed in cells and bodies.

public final class TileMap {
	private Vector pendingRemovals = new Vector();	//Объекты, снятые с клеток, для повторного добавления
	private Vector pendingAdds = new Vector();	    //Объекты, добавленные с отложенным снятием

	/**
	 * Each UndoRecord holds a cell and the type it had before a recordAndSetTile call; undoChanges
	 * replays the records newest first.
	 */
	public Vector undoLog = new Vector();	//Журнал изменений тайлов для отмены
	public int[][] objectIndexGrid;	// [x][y]: index into sprites, or -1
	public TextLayout[] sprites;
	
	/**
	 * Row 0 holds sprite columns and row 1 holds sprite rows, one pair per position read by
	 * readSprites; position i belongs to sprites[i].
	 */
	public int  [][] spritePositions = new int [2][];
	
	
	public Vector visibleSprites;	//Спрайты для отображения
	public int[][] tileTypes;
	/**
	 * For each cell, [0] is the terrain type chosen for its boundary with the right neighbour and
	 * [1] is the slot it came from (1 for this cell's right side, 3 for the neighbour's left
	 * side); [0] is -1 when both sides have equal offsetX.
	 */
	public int[][][] xNeighbors;
	/**
	 * Same layout for the boundary with the cell below, with slot 2 for this cell's bottom side
	 * and slot 0 for the lower cell's top side.
	 */
	public int[][][] yNeighbors;
	public int[][] overlayTypes;	// Per-cell overlay tile index (-1 = none)

	/**
	 * Maps a cell to a body index, or -1; linkBodies sets it, and spawned cells and mode 2 bodies
	 * are cleared again.
	 */
	public int[][] bodyIndexGrid;
	public Body[] bodies;
	public RuleSet[] triggers;

	/**
	 * Objects listed under the cell that holds their foot point (x, y + height); this is the list
	 * isPassable reads.
	 */
	public CellObject[][][] cellObjects;
	/**
	 * The same objects listed under the cell of their origin point (x, y); paintCells,
	 * collectObjects and the clearing code read this list.
	 */
	public CellObject[][][] originObjects;

	/**
	 * Cached isPassable result per cell, recomputed whenever that cell's cellObjects list changes.
	 */
	public boolean[][] passable;
	public int widthCells;
	public int heightCells;
	/**
	 * Pixel size, derived in stage 2 from cell counts times tile size; used as the wrap distance
	 * in the camera tests and as clampCell's bounds.
	 */
	public int widthPx;
	public int heightPx;
	
	/**
	 * These values and flags are overwritten from the stream in stage 1; the initial numbers only
	 * hold until then.
	 */
	public int phase = 1;
	public int maxBudget = 30000;
	public int minBudget = 3000;
	public int mode;
	public boolean[] flags = new boolean[4];
	
	public String label;
	public String message;
	public boolean revealed;
	public boolean cleared;
	public boolean hasHint;
	
	public Image cachedMap;
	
	/**
	 * Shared output buffer for wrapCell, computeDelta and distanceSquared; every call overwrites
	 * it, so a caller must copy both values out before the next such call.
	 */
	public static int[] scratch = new int[2];

	/**
	 * Spawn triples {col, row, overlay} and loose objects read in stage 6 and applied at the end
	 * of that stage.
	 */
	public int[][] pendingSpawns;
	public CellObject[] pendingObjects;



	public TileMap() {
		this.visibleSprites = new Vector();
	}

 /**
  * Найти тело рядом с точкой (в клетке точки или в соседних).
  * 
  * @param mouseX
  * @param mouseY
  * @return Номер тела, если найдено, или -1
  */
	public final int findBodyAt(int mouseX, int mouseY) {

		// The pixel point becomes a wrapped cell, copied into i and j because the loop reuses
		// scratch for every neighbour and for the distance.
		wrapCell(mouseX / Level.tileWidth, mouseY / Level.tileHeight, scratch);
		int i = scratch[0];
		int j = scratch[1];

		// DIRECTIONS starts with {0,0}, so the point's own cell is checked before the four
		// neighbours; the first body that passes is returned.
		for (int i2 = 0; i2 < DIRECTIONS.length; i2++) {
			wrapCell(i + DIRECTIONS[i2][0], j + DIRECTIONS[i2][1], scratch);
			if (bodyIndexGrid[scratch[0]][scratch[1]] > -1) {
				int k2 = bodyIndexGrid[scratch[0]][scratch[1]];
				// Only mode 0 bodies can be picked, and the hit area is a square. Example: radius
				// 10 with the point 6 px left of and 9 px above the body centre gives |6| < 10 and
				// |9| < 10, so it matches.
				if (bodies[k2].mode == 0) {
					computeDelta(mouseX, mouseY, bodies[k2].x, bodies[k2].y, scratch);
					if (Math.abs(scratch[0]) < bodies[k2].radius
					&& Math.abs(scratch[1]) < bodies[k2].radius) {
						return k2;
					}
				}
			}
		}

		return -1;
	}

 /**
  * Удалить объект из массива.
  */  

	private static CellObject[] removeObject(CellObject[] objects, CellObject target) {
		// Objects are matched by value (x, y, overlayIndex, height), not by reference, and only
		// the first match is removed; with no match the same array is returned unchanged.
		int i = -1;
		for (int j = 0, k = objects.length; j < k; j++) {
			CellObject candidate;
			if ((candidate = objects[j]).x == target.x 
			 && candidate.y == target.y 
			 && candidate.overlayIndex == target.overlayIndex 
			 && candidate.height == target.height) {
				i = j;
				break;
			}
		}

		if (i >= 0) {
			// Example: removing index 1 of 3 copies element 0, then copies element 2 into slot 1,
			// since result.length - i is 1.
			CellObject result[] = new CellObject[objects.length - 1];
			if (i > 0) {
				System.arraycopy(objects, 0, result, 0, i);
			}
			if (result.length - i > 0) {	//Если после удаленного остались элементы
				System.arraycopy(objects, i + 1, result, i, result.length - i);
			}
			return result;
		} else {
			return objects;
		}
	}


 /**
  * Проверка блокировки перемещений или перекрытия взгляда для ячейки
  * 
  * @param x 
  * @param y 
  * @return true, если клетка проходима.
  */
	private boolean isPassable(int x, int y) {
		// An overlay that makesWalkable wins over everything; otherwise the cell is passable when
		// its terrain is active and no overlay makesUnwalkable. Example: inactive terrain with a
		// walkable overlay gives true, and active terrain with an unwalkable overlay gives false.
		boolean makesWalkable = false;
		boolean makesUnwalkable = false;

		CellObject objects[] = cellObjects[x][y];

		for (int l = 0, i1 = objects.length; l < i1; l++) {
			CellObject cellobject;
			// Objects with a negative overlayIndex have no effect on passability.
			if ((cellobject = objects[l]).overlayIndex >= 0) {
				if (Game.overlayTypes[ cellobject.overlayIndex].makesWalkable) {
					makesWalkable = true;
				}
				if (Game.overlayTypes[ cellobject.overlayIndex].makesUnwalkable) {
					makesUnwalkable = true;
				}
			}
		}

		if ((Game.terrainTypes[tileTypes[x][y]].active && !makesUnwalkable) || makesWalkable) {
			return true;
		} else {
			return false;
		}
	}
	
	


	/**
	 * Расставить объекты по списку клеток.
	 */

	public final void spawnBodies(int[][] spawnCells) {
		// Entries outside the map are skipped rather than wrapped.
		for (int i = 0; i < spawnCells.length; i++) {
			int j = spawnCells[i][0];
			int k = spawnCells[i][1];
			if (!isInside(j, k)) {
				continue;
			}
			// The cell is emptied first, then one object goes at the cell centre with 0 as its
			// last value; the cell's body link is then dropped.
			clearCell(j, k);
			addObjectAt(new CellObject( (short) (j * Level.tileWidth + Level.tileWidth / 2), 
										(short) (k * Level.tileHeight + Level.tileHeight / 2),
										(short) spawnCells[i][2], (short)0));
			bodyIndexGrid[j][k] = -1;
		}

		// The full re-render and the new minimap come once after the whole batch, not once per
		// entry.
		ClientHolder.instance.requestFullRender();
		buildMapImage();
	}

	//
	//Спавн объектов
	//

	private void addObjects(CellObject[] objects) {
		for (int i = 0; i < objects.length; i++) {
			CellObject object = objects[i];
			// Both the origin cell and the foot cell must be on the map, because addObjectAt
			// indexes both grids without checking.
			if (isInside(object.x / Level.tileWidth, object.y / Level.tileHeight)
			 && isInside(object.x / Level.tileWidth, (object.y + object.height) / Level.tileHeight)) {
				addObjectAt(object);
			}
		}

		ClientHolder.instance.requestFullRender();
		buildMapImage();
	}

	//
	//Обновление данных границ клетки с правым и нижним соседом.
	//	
	private void updateNeighbors(int x, int y) {
		// Only the right and bottom boundaries are written here; a cell's left and top boundaries
		// are stored by the neighbours on those sides, which is why setTileType also updates them.
		if (x < widthCells - 1) {
			int tile0 = tileTypes[x][y];
			int tile1 = tileTypes[x + 1][y];
			// The four slots start as the cell's terrain type; the comparisons below pair slot 1
			// with slot 3 across a vertical boundary and slot 2 with slot 0 across a horizontal
			// one.
			int[] cellTypes0 = {tile0,tile0,tile0,tile0};
			int[] cellTypes1 = {tile1,tile1,tile1,tile1};
			applyOverlay(x, y, cellTypes0);
			applyOverlay(x + 1, y, cellTypes1);
			
			// The side whose terrain has the smaller offsetX is stored together with its slot;
			// equal values store -1 and leave [1] as it was.
			if (Game.terrainTypes[ cellTypes0[1]].offsetX < Game.terrainTypes[ cellTypes1[3]].offsetX) {
				xNeighbors[x][y][0] = cellTypes0[1];	//Взято value1 из клетки [x][y]
				xNeighbors[x][y][1] = 1;
			} else if (Game.terrainTypes[ cellTypes0[1]].offsetX > Game.terrainTypes[ cellTypes1[3]].offsetX) {
				xNeighbors[x][y][0] = cellTypes1[3];	//Взято value3 из клетки [x+1][y]
				xNeighbors[x][y][1] = 3;
			} else {
				xNeighbors[x][y][0] = -1;
			}
		}

		if (y < heightCells - 1) {
			int tile0 = tileTypes[x][y];
			int tile1 = tileTypes[x][y + 1];
			int[] cellTypes0 = {tile0,tile0,tile0,tile0};
			int[] cellTypes1 = {tile1,tile1,tile1,tile1};
			applyOverlay(x, y, cellTypes0);
			applyOverlay(x, y + 1, cellTypes1);
			
			if (Game.terrainTypes[ cellTypes0[2]].offsetX < Game.terrainTypes[ cellTypes1[0]].offsetX) {
				yNeighbors[x][y][0] = cellTypes0[2];
				yNeighbors[x][y][1] = 2;
			} else if (Game.terrainTypes[ cellTypes0[2]].offsetX > Game.terrainTypes[ cellTypes1[0]].offsetX) {
				yNeighbors[x][y][0] = cellTypes1[0];
				yNeighbors[x][y][1] = 0;
			} else {
				yNeighbors[x][y][0] = -1;
			}
		}
	}

	//
	//Наложить оверлей клетки на типы ее сторон.
	//Младшая цифра tileCode выбирает пару сторон, остальные цифры - тип тайла.
	//

	private void applyOverlay(int x, int y, int[] cellTypes) {
		OverlayType celloverlay;
		// Applies only when the cell has an overlay and that overlay's tileCode is not negative.
		if (overlayTypes[x][y] >= 0 && (celloverlay = Game.overlayTypes[ overlayTypes[x][y]]).tileCode >= 0)
			switch (celloverlay.tileCode % 10) {

			// Example: tileCode 52 has last digit 2, so type 5 replaces slots 2 and 3; last digits
			// 4 to 9 change nothing.
			case 0:
				cellTypes[0] = (short) (celloverlay.tileCode / 10);
				cellTypes[1] = (short) (celloverlay.tileCode / 10);
				break;

			case 1:
				cellTypes[1] = (short) (celloverlay.tileCode / 10);
				cellTypes[2] = (short) (celloverlay.tileCode / 10);
				break;

			case 2:
				cellTypes[2] = (short) (celloverlay.tileCode / 10);
				cellTypes[3] = (short) (celloverlay.tileCode / 10);
				break;

			case 3:
				cellTypes[3] = (short) (celloverlay.tileCode / 10);
				cellTypes[0] = (short) (celloverlay.tileCode / 10);
				break;

			default:
				break;
			}
	}

 /**
  * Установка тайла в ячейке. Обновление всех соседей.
  * Если тип тот же, ничего не делать.
  *
  * @param col
  * @param row
  * @param terrainId
  */
	private void setTileType(int col, int row, int terrainId) {
		// Setting the type a cell already has changes nothing and skips the neighbour updates.
		if (tileTypes[col][row] != terrainId) {
			tileTypes[col][row] = terrainId;	//Положить код тайла
			
			updateNeighbors(col, row);	//Обновить границы самой клетки
			
			// wrapCell gives the wrapped column to the left and the wrapped row above; at column 0
			// this is the last column, whose right-boundary part updateNeighbors skips.
			wrapCell(col - 1, row - 1, scratch);
			
			updateNeighbors(col, scratch[1]);	//Обновить клетку сверху
			updateNeighbors(scratch[0], row);	//Обновить клетку слева
		}
	}


 /**
  * Отменить все изменения, записанные в undoLog.
  */
	public final void undoChanges() {

		// Replaying newest first leaves a cell changed several times on its earliest saved type: A
		// to B to C logs A, then B, and the replay sets B, then A. setTileType does not log, so
		// the replay does not grow the list.
		for (int i = undoLog.size() - 1; i >= 0; i--) {
			setTileType( ( (UndoRecord) undoLog.elementAt(i)).col, 
					 ( (UndoRecord) undoLog.elementAt(i)).row, 
					 ( (UndoRecord) undoLog.elementAt(i)).oldType);
		}

		undoLog.removeAllElements();	//Почистить журнал
	}

 /**
  * Изменить тайл с одновременной записью изменений.
  *
  * @param col
  * @param row
  * @param terrainId
  */
	 
	public final void recordAndSetTile(int col, int row, int terrainId) {
		// The old type is logged even when it equals terrainId; setTileType then does nothing, and
		// the record restores the same value.
		undoLog.addElement(new UndoRecord(col, row, tileTypes[col][row]));	//Запись о предыдущем коде и координатах
		setTileType(col, row, terrainId);	//Добавить новый код
	}

  /**
   * Отложенное удаление/добавление объектов
   */

	public final void flushDeferred() {
		// First, every object added with the deferred flag is taken back out of its cells.
		int nAdds = pendingAdds.size();
		for (int i = 0; i < nAdds; i++) {
			removeObjectFromCell(( (PendingObject) pendingAdds.elementAt(i)).object);
		}

		// All foot cells of the deferred removals are emptied before any object is put back;
		// re-adding first would let a later clear of a shared cell wipe out an object that was
		// just restored.
		int nRemovals = pendingRemovals.size();
		for (int i = nRemovals - 1; i >= 0; i--) {
			PendingObject pendingremoval = (PendingObject) pendingRemovals.elementAt(i);
			clearCell(pendingremoval.object.x / Level.tileWidth, (pendingremoval.object.y + pendingremoval.object.height) / Level.tileHeight);
		}

		for (int i = nRemovals - 1; i >= 0; i--) {
			// The removed objects return through the non-deferred path, so the flush queues
			// nothing new.
			addObjectAt( ( (PendingObject) pendingRemovals.elementAt(i)).object);
		}

		pendingRemovals.removeAllElements();	//очистка очередей
		pendingAdds.removeAllElements();
	}

  /**
   * Очистить ячейку заданной координаты
   */
	private void clearCell(int col, int row) {
		// Clears without queuing; spawning, placement and flushing use this path.
		clearCellObjects(col, row, false);
	}

	/**
	 * Clears a cell and queues its objects in pendingRemovals so that flushDeferred can put them
	 * back.
	 */
	public final void clearCellDeferred(int x, int y) {
		clearCellObjects(x, y, true);
	}
	
  /**
   *  Основная функция очистки. 
   *  При defer снятые объекты ставятся в очередь pendingRemovals.
   */
	
	private CellObject[] clearCellObjects(int x, int y, boolean defer) {
		CellObject[] cellx;
		// An empty cell returns at once and leaves passable unchanged.
		if ((cellx = cellObjects[x][y]).length <= 0) {
			return cellx;	//Клетка пустая, вернуть ее же
		}
	    // The list is replaced rather than edited, so the returned array still holds the removed
	    // objects.
	    cellObjects[x][y] = new CellObject[0];	//Очистить список клетки

		for (int h = 0; h < cellx.length; h++) {
			if (defer) {
				pendingRemovals.addElement(new PendingObject(cellx[h]));
			}

			// Each removed object is also dropped from its origin cell, found from x and y without
			// height, so the two grids stay in step.
			short ox = (short) (cellx[h].x / Level.tileWidth);
			short oy = (short) (cellx[h].y / Level.tileHeight);
			originObjects[ox][oy] = removeObject(originObjects[ox][oy], cellx[h]);	//Убрать объект и из originObjects
		}

		// Recomputed once the cell is empty, so only the terrain decides it now.
		passable[x][y] = isPassable(x, y);

		return cellx;
	}

	
	 /**
	  * @param cellobject
	  */
	private void addObjectAt(CellObject cellobject) {
		addObject(cellobject, false);
	}
	
	 /**
	  * @param cellobject
	  * @param flag
	  */
	public final void addObject(CellObject cellobject, boolean flag) {
		// The foot cell uses y + height. Example with 16-pixel tiles: x 40, y 20, height 30 gives
		// foot cell (2, 3) and origin cell (2, 1). Neither index is checked, so callers test
		// isInside first.
		int i = cellobject.x / Level.tileWidth;
		int j = (cellobject.y + cellobject.height) / Level.tileHeight;
		CellObject array[];
		// Each grid list is replaced by a copy one element longer, with the new object last.
		System.arraycopy(array = cellObjects[i][j], 0, array = new CellObject[array.length + 1], 0, 
			(cellObjects[i][j]).length);
		array[array.length - 1] = cellobject;

		cellObjects[i][j] = array;
		// Only the foot cell's passability changes, since that is the list isPassable reads.
		passable[i][j] = isPassable(i, j);

		i = cellobject.x / Level.tileWidth;
		j = cellobject.y / Level.tileHeight;
		System.arraycopy(array = originObjects[i][j], 0, array = new CellObject[array.length + 1], 0, 
			originObjects[i][j].length);
		array[array.length - 1] = cellobject;
		originObjects[i][j] = array;
		// With flag set, the object is also queued so that flushDeferred will take it out again.
		if (flag) {
			pendingAdds.addElement(new PendingObject(cellobject));
		}
	}

  /**
   * Удалить объект из ячейки.
   *
   * @param cellobject
   */
  private void removeObjectFromCell(CellObject cellobject) {
	 // Удаляется объект, совпадающий по x, y, overlayIndex и height.
	  
    int i = cellobject.x / Level.tileWidth;
    // Uses the same foot and origin cells as addObject; editing the origin list does not touch
    // passable.
    int j = (cellobject.y + cellobject.height) / Level.tileHeight;
    cellObjects[i][j] = removeObject(cellObjects[i][j], cellobject); //Удалить объект из списка объектов этой ячейки
    passable[i][j] = isPassable(i, j);
    i = cellobject.x / Level.tileWidth;
    j = cellobject.y / Level.tileHeight;
    originObjects[i][j] = removeObject(originObjects[i][j], cellobject);//Удалить объект из списка объектов родительской ячейки
  }

  /**
   * Поместить объект в позицию на карте.
   *
   * @param col
   * @param row
   * @param highBits
   * @param lowBits
   */
  public final void placeObject(int col, int row, int highBits, short lowBits) {

    // This is the row of the pixel lowBits below the centre of (col, row). Example with 16-pixel
    // tiles: row 2 and lowBits 20 give (20 + 32 + 8) / 16 = 3.
    int clearRow = (lowBits + row * Level.tileHeight + Level.tileHeight / 2) / Level.tileHeight;
    if (!isInside(col, row) || !isInside(col, clearRow)) {
      return;
    }
    clearCell(col, clearRow);
    addObjectAt(new CellObject( (short) (col * Level.tileWidth + Level.tileWidth / 2), 
    							(short) (row * Level.tileHeight + Level.tileHeight / 2), 
    							(short) highBits, lowBits));
  }

  //
  //Привязать тела к сетке и расставить их объекты
  //

  private void linkBodies() {
    // Bodies off the map are skipped; the rest are linked by array index, so a later body on the
    // same cell replaces an earlier one.
    for (int i = 0; i < bodies.length; i++) {
        if (!isInside(bodies[i].col, bodies[i].row)) {
          continue;
        }
        bodyIndexGrid[bodies[i].col][bodies[i].row] = i;
        // Mode 0 bodies with a trigger index place an object of that index, and mode 1 bodies
        // place their spawnIndex; both pass the body's offset as the last value.
        if (bodies[i].mode == 0) {
          if (bodies[i].triggerIndex > -1) {
            placeObject(bodies[i].col, bodies[i].row, 
            		bodies[i].triggerIndex, bodies[i].offset);
          }
        }

        if (bodies[i].mode == 1) {
          placeObject(bodies[i].col, bodies[i].row, 
          		bodies[i].spawnIndex, bodies[i].offset);
        }
        // Mode 2 bodies empty the cell at y + offset and are unlinked again, so findBodyAt and
        // collectObjects no longer reach them.
        if (bodies[i].mode == 2) {
          int clearRow = (bodies[i].y + bodies[i].offset) / Level.tileHeight;
          if (isInside(bodies[i].col, clearRow)) {
            clearCell(bodies[i].col, clearRow);
          }
          bodyIndexGrid[bodies[i].col][bodies[i].row] = -1;
        }
      }
  }




  /**
   * Only indexes present in both sprites and spritePositions are mapped, positions off the map are
   * ignored, and a later sprite on the same cell wins.
   */
  private void rebuildIndex() {
// Метод связывает клеточный индекс спрайтов с массивом спрайтов.
// Этот фрагмент выполняется только при загрузке.    
    for (int i = 0; i < sprites.length && i < spritePositions[0].length; i++) {
    	int col = spritePositions[0][i];
    	int row = spritePositions[1][i];
    	if (isInside(col, row)) {
    		objectIndexGrid[col][row] = i;
    	}
    }

  }

  private boolean isInside(int col, int row) {
    return col >= 0 && row >= 0 && col < widthCells && row < heightCells;
  }

  
  /*
   * Загрузка текстовых спрайтов и их позиций на карте
   */  
  
  private void readSprites(DataInputStream stream, Font font) throws IOException {
    // Each sprite is one UTF markup string, parsed with Game.font and wrapped at width 72 with the
    // given font; one parser is reused for all of them.
    sprites = null;
    int j = stream.readInt();	//spriteCount
    
    MarkupParser markupParser = new MarkupParser();

    sprites = new TextLayout[j];
    
    for (int i = 0; i < j; i++) {
      sprites[i] = new TextLayout();
      markupParser.parseMarkup(stream.readUTF(), Game.font);
      sprites[i].wrapText(markupParser, 72, 1, font);
    }

    // The position count is read separately and may differ from the sprite count; each position is
    // an int pair (col, row).
    j = stream.readInt();	//spriteRefCount
    spritePositions[0] = new int[j];	//Координаты спрайта
    spritePositions[1] = new int[j];
    for (int k = 0; k < j; k++) {
      spritePositions[0][k] = stream.readInt();
      spritePositions[1][k] = stream.readInt();
    }

  }

  //
  //Добавить видимые спрайты к списку
  //
  
  public final void collectVisibleSprites(Camera camera, TileMap tilemap) {
    // The camera corners become an inclusive cell range, and each cell is wrapped by tilemap's
    // size. Example with 10 columns: column 11 reads column 1 and column -1 reads column 9; the
    // lookup reads this object's grid.
    int i = camera.x / Level.tileWidth, j = camera.y / Level.tileHeight;
    int k = (camera.x + camera.width) / Level.tileWidth, i1 = (camera.y + camera.height) / Level.tileHeight;

    visibleSprites.removeAllElements();
    for (int l = i; l <= k; l++) {
      for (int j1 = j; j1 <= i1; j1++) {
        int k1, l1;
        if ( (k1 = l % tilemap.widthCells) < 0) {
          k1 += tilemap.widthCells;
        }

        if ( (l1 = j1 % tilemap.heightCells) < 0) {
          l1 += tilemap.heightCells;
        }

        if (objectIndexGrid[k1][l1] > -1) {
          visibleSprites.addElement(new Integer(objectIndexGrid[k1][l1]));
        }
      }
    }

  }

  //
  //Отрисовать видимые спрайты
  //
  
  public final void drawSprites(Graphics graphics, Font font) {
    int i = visibleSprites.size();
    // j shifts by half the 72-pixel wrap width so the text centres on the cell horizontally, and k
    // lifts it 12 pixels above the cell centre.
    int j = Level.tileWidth / 2 - 36;	//Смещение центра спрайта
    int k = Level.tileHeight / 2 - 12;
    for (int l = 0; l < i; l++) {
      int i1 = ( (Integer) visibleSprites.elementAt(l)).intValue();
      // Sprites draw at their stored cell position, not at the wrapped cell where
      // collectVisibleSprites found them.
      sprites[i1].drawText(graphics, spritePositions[0][i1] * Level.tileWidth + j, 
		               spritePositions[1][i1] * Level.tileHeight + k, 72, 100, 0, 0, font);
    }

  }

  /**
   * Is blocked: off the map or not passable.
   *
   * @param col
   * @param row
   * @return
   */
  public final boolean isBlocked(int col, int row) {
    return isBlocked(col, row, null);
  }

  /**
   * Без game2: true, если клетка вне карты или заблокирована.
   * С game2: true, если клетка вне области game2.
   *
   * @param col
   * @param row
   * @param game2
   * @return
   */
  public final boolean isBlocked(int col, int row, Game2 game2) {
    // With game2, only its view window matters: cells from (cellX, cellY) across Game2.viewSpan
    // are open, everything else is blocked, and passability is not read.
    if (game2 != null) {
      if (col >= game2.cellX && row >= game2.cellY && col < game2.cellX + Game2.viewSpan[0] && row < game2.cellY + Game2.viewSpan[1]) {
        return false;
      }

      return true;
    }

    boolean flag = true;
    // Off-map cells count as blocked; for cells inside, the cached passable value decides.
    if (col < 0 || row < 0 || col >= widthCells || row >= heightCells) {
      flag = true;
    } else if (passable[col][row]) {
      flag = false;
    } else {
      flag = true;
    }
    return flag;

  }

  /**
   * Overlaps rect
   *
   * @param camera
   * @param x
   * @param y
   * @param marginLeft
   * @param marginTop
   * @return
   */
  public final boolean overlapsRect(Camera camera, int x, int y, int marginLeft, int marginTop) {
    // flag, если ((x попадает в [cam..cam+width]) || (x-tW попадает в ...) || (x+tW попадает в ...))
    boolean flag = (x >= camera.x - marginLeft && x <= camera.x + camera.width + marginLeft)
        || (x - widthPx >= camera.x - marginLeft && x - widthPx <= camera.x + camera.width + marginLeft)
        || (x + widthPx >= camera.x - marginLeft && x + widthPx <= camera.x + camera.width + marginLeft);

    // Each axis is tested unshifted and shifted by one map size either way, so a point near one
    // edge can match a camera past the other. Example: heightPx 800, camera y 760 with height 100
    // and y 20: only y + 800 = 820 falls in 760..860, so the y test passes.
    boolean flag1 = (y >= camera.y - marginTop && y <= camera.y + camera.height + marginTop)
        || (y - heightPx >= camera.y - marginTop && y - heightPx <= camera.y + camera.height + marginTop)
        || (y + heightPx >= camera.y - marginTop && y + heightPx <= camera.y + camera.height + marginTop);
    if (flag && flag1) {
      return true;
    }
    return false;
  }

  //
  //Вычислить дельту двух точек
  //
  
  public static void computeDelta(int x1, int y1, int x2, int y2, int[] delta) {
    // Stores the second point minus the first, with no wrapping.
    delta[0] = x2 - x1;
    delta[1] = y2 - y1;
  }

  //
  //Вычислить квадрат расстояния
  //
  
  public final int distanceSquared(int x1, int y1, int x2, int y2) {
    computeDelta(x1, y1, x2, y2, scratch);
    // A difference above 46340 on one axis makes its square exceed the int range.
    return scratch[0] * scratch[0] + scratch[1] * scratch[1];
  }

  // 
  // Обрезать вне интервала
  //
  
  public final boolean clipToRect(Camera camera, int x, int y, int marginLeft, int marginTop, int[] clipX) {
	    boolean b1 = false, b2 = false;    
    // The point starts unshifted, and each axis is flagged if it already lies in the widened
    // camera span.
    clipX[0] = x;
    clipX[1] = y;

    if(x >= camera.x - marginLeft)
    	if(x <= camera.x + camera.width + marginLeft)
    	{
    		b1=true;
    	}
    
    if(y >= camera.y - marginTop)
    	if(y <= camera.y + camera.height + marginTop)
    	{
    		b2=true;
    	}

    	
    // Each shift applies when the shifted coordinate clears the single bound compared here, and it
    // also flags the axis; if both shifts of one axis apply, they cancel in clipX.
    if ( (x - widthPx >= camera.x - marginLeft)) {
      clipX[0] -= widthPx;
      b1 = true;
    }

    if ( (x + widthPx <= camera.x + camera.width + marginLeft)) {
      clipX[0] += widthPx;
      b1 = true;
    }

    if ( (y - heightPx >= camera.y - marginTop)) {
      clipX[1] -= heightPx;
      b2 = true;
    }

    if ( (y + heightPx <= camera.y + camera.height + marginTop)) {
      clipX[1] += heightPx;
      b2 = true;
    }

    // True only when both axes were flagged; clipX holds the resulting point either way.
    if (b1 && b2) {
      return true;
    }
    return false;
  }

  
   /**
    * Wrap cell
    * Привести координаты к пределам карты
    *
    * @param col
    * @param row
    * @param cell
    */
  private void wrapCell(int col, int row, int[] cell) {
    // Java's % keeps the sign of the dividend, so a negative result gets one size added. Example
    // with 10 columns: -1 gives 9 and 12 gives 2; a zero size throws ArithmeticException.
    int selcol = col;
    int selrow = row;
    if ( (selcol %= widthCells) < 0) {
      selcol += widthCells;
    }
    if ( (selrow %= heightCells) < 0) {
      selrow += heightCells;
    }
    cell[0] = selcol;
    cell[1] = selrow;
  }

    /**
     * Clamp cell
     * Обрезать координаты в пределах карты, при нарушении
     *
     * @param col
     * @param row
     * @param cell
     */
	public final void clampCell(int col, int row, int[] cell) {
    // The bounds are widthPx and heightPx, so values are clamped to pixel ranges 0..widthPx-1 and
    // 0..heightPx-1, not to cell counts.
    cell[0] = col;
    cell[1] = row;
    if (cell[0] < 0) {
      cell[0] = 0;
    }
    if (cell[0] >= widthPx) {
      cell[0] = widthPx - 1;
    }

    if (cell[1] < 0) {
      cell[1] = 0;
    }
    if (cell[1] >= heightPx) {
      cell[1] = heightPx - 1;
    }
  }

	
// Построить миникарту: 2x2 пикселя на клетку
	
  private void buildMapImage() {
    // A new image is created on each call, with a 2 by 2 block per cell, so a 50 by 40 map gives a
    // 100 by 80 image.
    cachedMap = Image.createImage(widthCells * 2, heightCells * 2);
    paintCells(cachedMap.getGraphics());
  }


  private void paintCells(Graphics graphics) {
    for (int i = 0; i < widthCells; i++) { //По ширине
      for (int j = 0; j < heightCells; j++) { //По высоте
        CellObject objects[] = originObjects[i][j];
        // The terrain's offsetY is used as the colour; the last origin-list object whose overlay
        // has a non-negative overrideColor replaces it.
        int k = Game.terrainTypes[ tileTypes[i][j]].offsetY;
        for (int i1 = 0, j1 = objects.length; i1 < j1; i1++) {
          CellObject cellobject;
          if ((cellobject = objects[i1]).overlayIndex >= 0 
              && Game.overlayTypes[ cellobject.overlayIndex].overrideColor >= 0) {
            k = Game.overlayTypes[ cellobject.overlayIndex].overrideColor;
          }
        }

        graphics.setColor(k);
        graphics.fillRect(i * 2, j * 2, 2, 2);
      }

    }
  }

  /**
   * Загрузка одного этапа данных карты.
   *
   * @param packet
   * @param datainputstream
   * @param font
   * @param i номер этапа
   */
  
  public final void loadStage(Packet packet, 
		  			DataInputStream datainputstream, Font font, int i) throws Exception {
	  
    try {
      // Each stage reads only its own fields. Stage 2 must come before 4, stage 4 before 16 and
      // 18, and stage 5 before 7, because the later stages index arrays built by the earlier ones.
      if (i == 1) { //Этап 1
    	  // Starting a load drops the queued object edits, the undo log and the visible sprite
    	  // list from an earlier map.
    	  pendingRemovals.removeAllElements();
    	  pendingAdds.removeAllElements();
    	  undoLog.removeAllElements();
    	  visibleSprites.removeAllElements();

        phase = datainputstream.readInt();
        maxBudget = datainputstream.readInt();
        minBudget = datainputstream.readInt();
        mode = datainputstream.readInt();
        // This int is read only to keep the stream position in step.
        datainputstream.readInt(); // нет присваивания
        readSprites(datainputstream, font);
        for (int k = 0; k < flags.length; k++)
          flags[k] = datainputstream.readBoolean();
       
      }
      
      if (i == 2) { //Этап 2
        widthCells = datainputstream.readInt();
        heightCells = datainputstream.readInt();
        widthPx = widthCells * Level.tileWidth;
        heightPx = heightCells * Level.tileHeight;
        // Array dimensions come from the stream, not from widthCells and heightCells, and each
        // value is read as a short.
        tileTypes = (int[][]) null;
        tileTypes = new int[datainputstream.readInt()][];
        for (int l = 0; l < tileTypes.length; l++) {
          tileTypes[l] = new int[datainputstream.readInt()];
          for (int j2 = 0; j2 < tileTypes[l].length; j2++) {
            tileTypes[l][j2] = datainputstream.readShort();
          }
        }
        overlayTypes = (int[][]) null;
        overlayTypes = new int[datainputstream.readInt()][];
        for (int i1 = 0; i1 < overlayTypes.length; i1++) {
          overlayTypes[i1] = new int[datainputstream.readInt()];
          for (int k2 = 0; k2 < overlayTypes[i1].length; k2++) {
            overlayTypes[i1][k2] = datainputstream.readShort();
          }

        }

      }

      if (i == 3) { //Этап 3
        xNeighbors = (int[][][]) null;
        // Every length at all three levels comes from the stream; the boundary data is loaded as
        // stored, not recomputed with updateNeighbors.
        xNeighbors = new int[datainputstream.readInt()][][];
        for (int j1 = 0; j1 < xNeighbors.length; j1++) {
          xNeighbors[j1] = new int[datainputstream.readInt()][];
          for (int l2 = 0; l2 < xNeighbors[j1].length; l2++) {
            xNeighbors[j1][l2] = new int[datainputstream.readInt()];
            for (int l3 = 0; l3 < xNeighbors[j1][l2].length; l3++) {
              xNeighbors[j1][l2][l3] = datainputstream.readShort();
            }

          }

        }

        yNeighbors = (int[][][]) null;
        yNeighbors = new int[datainputstream.readInt()][][];
        for (int k1 = 0; k1 < yNeighbors.length; k1++) {
          yNeighbors[k1] = new int[datainputstream.readInt()][];
          for (int i3 = 0; i3 < yNeighbors[k1].length; i3++) {
            yNeighbors[k1][i3] = new int[datainputstream.readInt()];
            for (int i4 = 0; i4 < yNeighbors[k1][i3].length; i4++) {
              yNeighbors[k1][i3][i4] = datainputstream.readShort();
            }

          }

        }

      }
      if (i == 4) { //Этап 4: объекты клеток и тела
        // Needs the sizes and tileTypes from stage 2, since isPassable reads each cell's terrain.
        cellObjects = new CellObject[widthCells][heightCells][];
        originObjects = new CellObject[widthCells][heightCells][];
        passable = new boolean[widthCells][heightCells];
        // Temporary per-cell lists that regroup the objects by origin cell, while the stream lists
        // them under the cell being read.
        Vector[][] buckets = new Vector[widthCells][heightCells];
        for (int j3 = 0; j3 < widthCells; j3++) {
          for (int k4 = 0; k4 < heightCells; k4++) {
            buckets[j3][k4] = new Vector();
          }
        }
        for (int k3 = 0; k3 < widthCells; k3++) {
          for (int l4 = 0; l4 < heightCells; l4++) {
            int j4;
            // Each cell gives a short count, followed by four shorts per object passed to the
            // constructor in stream order.
            cellObjects[k3][l4] = new CellObject[j4 = datainputstream.readShort()];
            for (int i5 = 0; i5 < j4; i5++) {
              cellObjects[k3][l4][i5] = new CellObject(datainputstream.readShort(), 
            		  datainputstream.readShort(), datainputstream.readShort(), datainputstream.readShort());
              CellObject cellobject1 = cellObjects[k3][l4][i5];
              Vector vector;
              (vector = buckets[cellobject1.x / Level.tileWidth][cellobject1.y / Level.tileHeight]).addElement(cellobject1);
            }
            passable[k3][l4] = isPassable(k3, l4);
          }
        }

        for (int l3 = 0; l3 < widthCells; l3++) {
          for (int j5 = 0; j5 < heightCells; j5++) {
            // Each bucket becomes a fixed array, keeping stream order within each origin cell.
            originObjects[l3][j5] = new CellObject[buckets[l3][j5].size()];
            int k5 = originObjects[l3][j5].length;
            for (int l5 = 0; l5 < k5; l5++) {
              originObjects[l3][j5][l5] = ( (CellObject) buckets[l3][j5].elementAt(l5));
            }

          }

        }

        bodies = null;
        // Each body gets its array index at construction and then reads its own fields.
        bodies = new Body[datainputstream.readInt()];
        for (int l1 = 0; l1 < bodies.length; l1++) {
          bodies[l1] = new Body(l1);
          bodies[l1].readFields(datainputstream);
        }

      }
      if (i == 16) {	//Этап 16
        // The count comes from the stream and indexes bodies from 0, so it relies on stage 4
        // having created at least that many bodies.
        int i2 = datainputstream.readInt();
        for (int k3 = 0; k3 < i2; k3++) {
          bodies[k3].mode = datainputstream.readInt();
        }
      }
      
      if (i == 5) { //Этап 5: список врагов
        // Replaces the contents of the shared Game.enemyList; each enemy loads itself with both
        // flags true.
        Game.enemyList.cells = null;
        Game.enemyList.cells = new Enemy[datainputstream.readInt()];
        for (int k2 = 0; k2 < Game.enemyList.cells.length; k2++) {
          Game.enemyList.cells[k2] = new Enemy();
          Game.enemyList.cells[k2].load(datainputstream, true, true);
        }

      }
      
      if (i == 6) { //Этап 6: спавны
        // This stage reads from packet.in instead of datainputstream.
        pendingSpawns = new int[packet.in.readInt()][];
        for (int l2 = 0; l2 < pendingSpawns.length; l2++) {
          pendingSpawns[l2] = new int[3];
          pendingSpawns[l2][0] = packet.in.readInt();
          pendingSpawns[l2][1] = packet.in.readInt();
          pendingSpawns[l2][2] = packet.in.readInt();
        }

        // Loose objects carry three shorts each, and 0 is passed as the fourth constructor value.
        pendingObjects = new CellObject[packet.in.readShort()];
        for (int i3 = 0; i3 < pendingObjects.length; i3++) {
          pendingObjects[i3] = new CellObject(packet.in.readShort(), 
        		  packet.in.readShort(), 
        		  packet.in.readShort(), 
        		  (short)0);
        }

        message = packet.in.readUTF();
        cleared = packet.in.readBoolean();
        revealed = packet.in.readBoolean();
        hasHint = packet.in.readBoolean();
      }
      if (i == 7) { //Этап 7: данные врагов
        int l = datainputstream.readInt();
        // A count mismatch shows an error but does not stop the loop, which runs over the list
        // length from stage 5.
        if (l != Game.enemyList.cells.length) {
          Game.showError("Ошибка на этапе 7.2");
        }
        for (int j3 = 0; j3 < Game.enemyList.cells.length; j3++) {
          Game.enemyList.cells[j3].score = datainputstream.readInt();
          Game.enemyList.cells[j3].active = datainputstream.readBoolean();
          Game.enemyList.cells[j3].behaviour = datainputstream.readInt();
          Game.enemyList.cells[j3].stationary = datainputstream.readBoolean();
          Game.enemyList.cells[j3].waypoints[0].position[0] = datainputstream.readInt();
          Game.enemyList.cells[j3].waypoints[0].position[1] = datainputstream.readInt();
        }

      }
      
      if (i == 18) { //Этап 18: триггеры
        // Needs bodies from stage 4. Bodies whose kind is 409 are mapped through groupIndex to a
        // trigger; a trigger with no such body keeps body index 0.
        triggers = new RuleSet[datainputstream.readShort()];
        int ruleBodies[] = new int[triggers.length];
        for (int l1 = 0; l1 < bodies.length; l1++) {
          if (bodies[l1].kind == 409) {
            ruleBodies[bodies[l1].groupIndex] = l1;
          }
        }

        for (int i2 = 0; i2 < triggers.length; i2++) {
          triggers[i2] = new RuleSet(datainputstream, ruleBodies[i2]);
        }

      }
    } catch (Exception exception) {
    	// The error is printed and rethrown, so the stage 6 finishing step below does not run
    	// after a failure.
    	exception.printStackTrace();
      throw exception;
    } 
    
    
    // Runs after stage 6 has been read: both index grids are rebuilt at -1, enemies are placed,
    // then sprites, bodies, spawns and loose objects are applied in that order, relying on stages
    // 1, 2, 4 and 5 being loaded.
    if (i == 6) {
      bodyIndexGrid = (int[][]) null;
      objectIndexGrid = (int[][]) null;
      bodyIndexGrid = new int[widthCells][heightCells];
      objectIndexGrid = new int[widthCells][heightCells];
      for (int j = 0; j < heightCells; j++) {
        for (int i2 = 0; i2 < widthCells; i2++) {
        	bodyIndexGrid[i2][j] = -1;
        	objectIndexGrid[i2][j] = -1;
        }

      }

      Game.enemyList.initGrid(this);
      Game.enemyList.placeAll();

      // linkBodies runs before spawnBodies, so a spawn cell can clear a body link that linkBodies
      // just set.
      rebuildIndex();
      linkBodies();

      spawnBodies(pendingSpawns);
      addObjects(pendingObjects);

      // spawnBodies and addObjects have already rebuilt the minimap; it is painted once more after
      // everything is in place, and the spawn list is released.
      pendingSpawns = (int[][]) null;
      buildMapImage();
    }
  }

  /**
   * Collect objects
   *
   * @param camera
   * @param eventqueue
   */
  public final void collectObjects(Camera camera, EventQueue eventqueue) {
	    int i, j, k, l;
	    CellObject objects[];
	    EventRecord events[];
	    // The camera rectangle, widened by Game's margins, becomes a cell range clamped to the
	    // map; unlike collectVisibleSprites, nothing wraps here.
	    i = (camera.x - Game.marginLeft) / Level.tileWidth;
	    j = (camera.y - Game.marginTop) / Level.tileHeight;
	    k = (camera.x + camera.width + Game.marginRight) / Level.tileWidth;
	    l = (camera.y + camera.height + Game.marginBottom) / Level.tileHeight;
	    if (i < 0) {
	      i = 0;
	    }
	    if (i > widthCells - 1) {
	      i = widthCells - 1;
	    }
	    if (j < 0) {
	      j = 0;
	    }
	    if (j > heightCells - 1) {
	      j = heightCells - 1;
	    }
	    if (k < 0) {
	      k = 0;
	    }
	    if (k > widthCells - 1) {
	      k = widthCells - 1;
	    }
	    if (l < 0) {
	      l = 0;
	    }
	    if (l > heightCells - 1) {
	      l = heightCells - 1;
	    }
	    for (int k1 = j; k1 <= l; k1++) {
	      for (int i2 = i; i2 <= k; i2++) {
	        for (int j2 = 0, k2 = (objects = originObjects[i2][k1]).length; j2 < k2; j2++) {
	          CellObject cellobject;
	          if ((cellobject = objects[j2]).overlayIndex >= 0) {
	            // Objects come from the origin lists, so each one gives one record; the last value
	            // is the foot y plus the overlay's yOffset, cut to a short.
	            eventqueue.insertSorted(new EventRecord(cellobject.x, cellobject.y, cellobject.overlayIndex, (short) (cellobject.y + cellobject.height + Game.overlayTypes[cellobject.overlayIndex].yOffset)));
	          }
	        }

	        int j1;
	        // A body linked to the cell adds every event that buildEvents returns; a null result
	        // adds none.
	        if ( (j1 = bodyIndexGrid[i2][k1]) >= 0 
	            && (events = bodies[j1].buildEvents(this)) != null) {
	          for (int l1 = 0; l1 < events.length; l1++) {
	            eventqueue.insertSorted(events[l1]);
	          }
	        }
	      }

	    }

	  }

  

  /**
   * Update Triggers
   *
   * @param strategy
   * @param listener
   */
  public final void updateTriggers(Strategy strategy, Listener listener) {
    // Each trigger receives its own index, so triggers must have been loaded by stage 18 before
    // this call.
    for (int i = 0; i < triggers.length; i++) {
      triggers[i].updateState(this, i, strategy, listener);
    }

  }

  /**
   * Запись о возврате изменений
   */
  private class UndoRecord {

    /**
     * The cell and the terrain type it had before the change.
     */
    private int row;
    private int oldType;
    private int col;


    UndoRecord(int col, int row, int oldType) {
      this.col = col;
      this.row = row;
      this.oldType = oldType;
    }
  }

  /**
   * Pending object
   */
  private static class PendingObject {
    /**
     * An object queued in pendingAdds or pendingRemovals.
     */
    private CellObject object;

    PendingObject(CellObject cellobject) {
      object = cellobject;
    }
  }

  /**
   * Cell offsets: own cell first, then x+1, y+1, x-1 and y-1; findBodyAt walks them in this order.
   */
  public static final int[][] DIRECTIONS = {{0, 0}, {1, 0}, {0, 1}, {-1, 0}, {0, -1}};

}

package com.fenteria.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import chesspresso.Chess;
import chesspresso.game.Game;
import chesspresso.game.GameListener;
import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;
import chesspresso.pgn.PGNReader;
import chesspresso.pgn.PGNSyntaxError;
import chesspresso.pgn.PGNWriter;
import chesspresso.position.Position;

import com.fenteria.engine.UciUtils;
import com.fenteria.util.BoardUtils;
import com.fenteria.util.Logger2;
import com.fenteria.util.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ChessGameController {
	
	protected static final String logTag = "NewChessController";
	private static final String lastGameKey = "last_game";
	public static final String lastNodeKey = "last_node";
	public static Game game;
	/** The FEN string of the initial {@link Position} in the game */
	public static String startFen;
	static int currentLineBase;
	static int moveCounter = 1;
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	
	// Map move coordinates with an id of the associated node
	static HashMap<NodeKey, Integer> nodeIdByKey = new HashMap<NodeKey, Integer>();
	
	static int lineCounter = 0;
	
	static class IntStack {
		
		List<Integer> values = new ArrayList<Integer>();
		
		public IntStack() {}
		
		public Integer pop() {
			Integer val = null;
			if (values.size() > 0) {
				val = values.get(values.size() - 1);
				values.remove(values.size() - 1);
			}
			return val;
		}
		
		public void push(Integer i) {
			values.add(i);
		}
	}
	

	public static class NodeKey {

		int moveNumber;
		/** The variation/sideline in which the move exists */
		int variation;
		
		NodeKey(int moveNumber, int variation) {
			super();
			this.moveNumber = moveNumber;
			this.variation = variation;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			NodeKey other = (NodeKey) obj;
			if (moveNumber != other.moveNumber)
				return false;
			if (variation != other.variation)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + moveNumber;
			result = prime * result + variation;
			return result;
		}
		
		public String toString() {
			return "NodeInfo [m=" + moveNumber + "v=" + variation + "]";
		}
	}
	
	public static class NodeLengthInfo {
		int lineStart, lineEnd;
		
		NodeLengthInfo(int l0, int l1) {
			lineStart = l0;
			lineEnd = l1;
		}
		
		public String toString() {
			return "NodeLengthInfo [l0=" + lineStart + ", l1=" + lineEnd + "]";
		}
	}
	
	public static void makeMove(int sq0, int sq1, int modeOrPpiece) throws IllegalMoveException {
		if (game != null) {
			Position position = game.getPosition();
			char[] moves = position.getAllMoves();
			for (int i = 0; i < moves.length; i++) {
				char m = moves[i];
				if (Move.getFromSqi(m) == sq0 && Move.getToSqi(m) == sq1) {
					if (Move.isPromotion(m))
						m = position.getMove(sq0, sq1, 4 - modeOrPpiece);
					if (Move.isValid(m)) {
						int nextMoveIndex = indexOfNextMove(m);
						if (nextMoveIndex != -1) {
							game.goForward(nextMoveIndex);
						} else {
							position.doMove(m);
							// The game result might have been modified if one of the sides
							// was in checkmate or stalemate
							if (position.isMate()) {
								if (position.getToPlay() == Chess.WHITE)
									game.setTag("Result", "0-1");
								else
									game.setTag("Result", "1-0");
							} else if (position.isStaleMate())
								game.setTag("Result", "1/2-1/2");
						}
					
					} else {
						throw new IllegalMoveException(m);
					}
					return;
				}
			}
			throw new IllegalMoveException("");
		}
	}
	
	/**
	 * Applies a sequence of moves to a game.
	 * @param game
	 * @param moveList A list of UCI moves
	 * @throws IllegalMoveException
	 */
    public static void playMoves(Game game, String moveList) throws IllegalMoveException {
		String[] moves = moveList.split(" ");
		for (String uciMove : moves) {
			char move = UciUtils.encodeMove(uciMove, new Position(game.getPosition().getFEN()));
			if (move == '\u0001') {
				break;
			} else {
				if (Move.isValid(move)) {
					game.getPosition().doMove(move);
				} else {
					break;
				}
			}
		}
	}
	
	static void resetState() {
		nodeIdByKey.clear();
		currentLineBase = 0;
		moveCounter = 1;
		lineCounter = 0;
	}

	public static void newGame() {
		game = new Game();
		startFen = game.getPosition().getFEN();
		resetState();
	}
	
	/**
	 * Formats a PV.
	 * 
	 * @param pv
	 *            The raw PV from UCI output
	 * @param strBuf
	 *            The buffer for the output
	 * @param fen
	 *            The starting position of the PV
	 * @return
	 */
	public static StringBuilder formatPv(String pv, StringBuilder strBuf,
			String fen) {
		if (game == null)
			return strBuf;

		StringTokenizer str = new StringTokenizer(pv);
		
		Position position = new Position(fen);
		boolean whiteHasMove = (position.getToPlay() == Chess.WHITE) ? true
				: false;
		String toPlayText = (whiteHasMove) ? "White" : "Black";
		String separator = (whiteHasMove) ? ". " : "... ";
		// The move number is (plyNumber + 1) / 2
		int moveNumber = (position.getPlyNumber() + 1) / 2;
		if (whiteHasMove) {
			moveNumber++;
		}
		int plyCount = 0;

		while (str.hasMoreElements()) {
			String uciMove = (String) str.nextElement();

			char move = UciUtils.encodeMove(uciMove, position);
			if (move == '\u0001') {
				return strBuf;
			}
			
			if (!Move.isValid(move)) {
				Logger2.error(logTag, "Invalid move " + move);
				return strBuf;
			}

			if (plyCount % 2 == 0) {
				strBuf.append(moveNumber).append(separator);
				moveNumber++;
			}

			try {
				position.doMove(move);
				if (position.getLastMove() != null) {

					strBuf.append(position.getLastMove().toString());
					strBuf.append(' ');
					if (toPlayText.equals("Black") && plyCount == 0) {
						toPlayText = "";
						separator = ". ";
					} else {
						plyCount++;
					}
				} else {
					Logger2.error(logTag, "Invalid move in position context! " + move);
					return strBuf;
				}
			} catch (IllegalMoveException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException indE) {
				return strBuf;
			}
		}
		return strBuf;
	}
	
	/**
	 * Maps the coordinates of a chess board square to an x, y coordinate on a
	 * {@code ChessBoard} View.
	 * 
	 * @param sq0
	 *            Start square (not used)
	 * @param sq1
	 *            End square
	 * @param isFlipped
	 * @return An array containing the square's coordinates (x,y)
	 */
	public static int[] toBoardCoords(int sq0, int sq1, boolean isFlipped) {
		int[] boardCoords = new int[] { -1, -1 };
		int x = sq1 % 8;
		int y = 7 - sq1 / 8;
		
		if (isFlipped) {
			x = 7 - x;
			y = 7 - y;			
		}
		boardCoords[0] = x;
		boardCoords[1] = y;
		
		return boardCoords;
	}
	
	/**
	 * Maps the coordinates of a chess board square to an x, y coordinate on a
	 * {@code ChessBoard} View.
	 * 
	 * @param sq
	 *            Square index
	 * @param isFlipped
	 * @return An array containing the square's coordinates (x,y)
	 */
	public static int[] squareToBoardCoords(int sq, boolean isFlipped) {
		int[] boardCoords = new int[] { -1, -1 };
		int x = sq % 8;
		int y = 7 - sq / 8;
		
		if (isFlipped) {
			x = 7 - x;
			y = 7 - y;
		}
		
		boardCoords[0] = x;
		boardCoords[1] = y;
		
		return boardCoords;
	}
	

	/**
	 * 
	 * @return A String containing the algebraic notation of the last move<br>
	 *         played or an empty String if no move was played<br>
	 *         Examples: "16. e4", "2... Ng8"
	 */
	public static String getLastMoveText() {
		StringBuilder strBuild = new StringBuilder();
		if (game != null && game.getPosition() != null && game.getPosition().getLastMove() != null) {
			Position position = game.getPosition();
			Move lastMove = position.getLastMove();
			
			strBuild.append(game.getCurrentMoveNumber());
			if (position.getToPlay() == Chess.WHITE)
				strBuild.append("... ");
			else
				strBuild.append(". ");
			strBuild.append(lastMove);
		}
		return strBuild.toString();
	}
	
	/**
	 * 
	 * @return The game in PGN format or null if the current game was not initialised
	 * @throws IllegalArgumentException
	 */
	public static String getPgn() throws IllegalArgumentException {
		String pgn = null;
		if (game != null) {
			StringWriter strWriter = new StringWriter();
			PGNWriter writer = new PGNWriter(strWriter);
			writer.write(game.getModel());
			pgn = strWriter.toString();
		}
		return pgn;
	}
	
	/**
	 * Converts two board coordinates to square indices
	 * @param isFlipped
	 * @param x x coordinate of the second square
	 * @param y y coordinate of the second square
	 * @param srcX x coordinate of the first square
	 * @param srcY y coordinate of the first square
	 * @return An array containing the first and the second square index
	 */
	public static int[] toEngineSquares(boolean isFlipped, int x, int y, int srcX, int srcY) {
		if(isFlipped) {
			srcY = 7 - srcY;
			srcX = 7 - srcX;
			y = 7 - y;
			x = 7 - x;
		}
		int[] engineSquares = new int[2];
		
		engineSquares[0] = 64 - ((srcY * 8 + (8 - srcX)));
		engineSquares[1] = 64 - ((y * 8 + (8 - x)));
		
		return engineSquares;
	}
	
	public static Game parsePgn(String pgn) throws PGNSyntaxError, IOException {
		ByteArrayInputStream stream = new ByteArrayInputStream(pgn.getBytes());
		PGNReader reader = new PGNReader(stream, null);
		return reader.parseGame();
	}
	
	/**
	 * @return The key of the current node of the game or null if an invalid key
	 * was found 
	 */
	public static String getCurrentNodeKey() {
		if (game != null) {
			Set<Map.Entry<NodeKey, Integer>> entries = nodeIdByKey.entrySet();
			int nodeId = game.getCurNode();
			
			for (Map.Entry<NodeKey, Integer> entry : entries) {
				if (entry.getValue().intValue() == nodeId) {
					NodeKey key = entry.getKey();
					return "m" + key.moveNumber + "v" + key.variation;
				}
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @return A list of move texts of the moves following the current node, in the algebraic
	 * notation. If there is only one following move null is returned.
	 * Examples: ["13... Ngh8", "13... Nh7"]
	 */
	public static String[] getNextMoveTexts() {
		if (game != null) {
			int numOfMoves = game.getNumOfNextMoves();
			
			if (numOfMoves > 1) {
				String[] moveTexts = new String[numOfMoves];
				for (int i = 0; i < numOfMoves; i++) {
					Move move = game.getNextMove(i);
					StringBuilder strBuild = new StringBuilder();
					
					int movNum = game.getCurrentMoveNumber();
					if (game.getPosition().getToPlay() == Chess.WHITE) {
						movNum++;
						strBuild.append(movNum).append(". ");
					} else {
						strBuild.append(movNum).append("... ");
					}
					
					strBuild.append(move.toString());
					moveTexts[i] = strBuild.toString();
				}
				return moveTexts;
			}
		}
		return null;
	}
	
	/**
	 * @param game
	 * @return "White" or "Black" depending on the side to play
	 */
	public static String getSideToPlay(Game game) {
		return (game.getPosition().getToPlay() == Chess.WHITE) ? "White" : "Black";
	}
	
	private static int indexOfNextMove(char move) {
		if (game != null) {
			char[] nextMoves = game.getNextShortMoves();
			for (int j = 0; j < nextMoves.length; j++) {
				if(nextMoves[j] == move)
					return j;
			}
		}
		return -1;
	}

	/**
	 * Returns a previously saved game.
	 * @return The PGN String of the last game or {@code null} if no game was saved
	 * @see ChessGameController#saveGame(Context, String)
	 */
	public static String getSavedGame(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(lastGameKey, null);
	}
	
	/**
	 * Maps every move of the game, including its variations, to the id of its node.<br>
	 * @param startingMoveNumber The starting value of the move number
	 */
	public static void buildNodeMap(final int startingMoveNumber) {
		if (game != null) {
			final IntStack lineStart = new IntStack();
			final IntStack lineEnd = new IntStack();
			
			moveCounter = startingMoveNumber;
			final Game gameClone = new Game(game.getModel());
			gameClone.traverse(new GameListener() {
				
				@Override
				public void notifyMove(Move move, char[] nags,
						String comBeforeMove, String comAfterMove, int nodeId,
						int variationId) {
					if (move != null) {
						int lineId = 0;
						// Ignore the main/initial line
						if (variationId > 0) {
							lineId = currentLineBase;
						}
						int id = gameClone.getCurNode();
						nodeIdByKey.put(new NodeKey(moveCounter, lineId), id);
						moveCounter++;
					}
				}
				
				@Override
				public void notifyLineStart(int nodeId) {
					lineEnd.push(currentLineBase);
					currentLineBase = lineCounter + 1;
					lineCounter++;
					
					lineStart.push(moveCounter);
					moveCounter--;
				}
				
				@Override
				public void notifyLineEnd(int nodeId) {
					moveCounter = lineStart.pop();
					currentLineBase = lineEnd.pop();						
				}
			}, true);
		}
	}

	/**
	 * Saves the current game in the shared preferences. The last node index and the
	 * currently loaded board book name are also saved, so that the same game can be
	 * restored later.
	 */
	public static String saveGame(Context context, String boardBookName) {
		String pgn = null;
			if (game != null) {
				try {
					pgn = getPgn();
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
					// Save game
					editor.putString(lastGameKey, pgn);
					// Save board book name
					editor.putString("board_book_no", boardBookName);
					// Save the last node index
					int lastNid = game.getCurNode();
					editor.putInt(lastNodeKey, lastNid);
					PrefsUtils.apply(editor);
				} catch (IllegalArgumentException ex) {
					Logger2.error(logTag, "Error while saving PGN");
					ex.printStackTrace();
				}
			}
			
			return pgn;
	}
	
	public static boolean loadGame(String pgn, int initialMoveNumber) throws PGNSyntaxError, IOException, IllegalArgumentException {
		game = ChessGameController.parsePgn(pgn);
		if (game != null) {
			game.gotoStart();
			startFen = game.getPosition().getFEN();
			resetState();
			// Build the node map
			buildNodeMap(initialMoveNumber);
			return true;
		}
		return false;
	}
	
	public static byte[] fenToBoard(String fen) {
		char[] fenChars = fen.toCharArray();
		// Read the piece layout part of the FEN
		byte engineBoard[] = new byte[64];
		// Rank index
		int j=0;
		// File index
		int i=0;
		for (int index = 0; index < fenChars.length; index++) {
			char currentChar = fenChars[index];
			// Space delimiter between parts
			if (currentChar == ' ') {
				break;				
			// Next rank
			} else if (currentChar == '/') {
				j++;
				i=0;
			// A piece symbol
			} else if (!BoardUtils.isDigitChar(currentChar)) {
				// Get the piece value
				int pieceValue = BoardUtils.pieceValue(currentChar);
				// Not interested in other symbols/characters
				if (pieceValue != -1) {
					int squareIndex = j * 8 + i;
					// Place the piece on the board
					if (squareIndex < 64) {
						if (Character.isLowerCase(currentChar))
							engineBoard[squareIndex] = (byte) (pieceValue + 20);
						else
							engineBoard[squareIndex] = (byte) (pieceValue + 10);
					}
					i++;
				}
			// Number of empty squares
			} else {
				i += Character.digit(currentChar, 10);
			}
		}
		
		return engineBoard;
	}
}

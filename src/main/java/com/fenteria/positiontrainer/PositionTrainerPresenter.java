/*
 * Turns the game held by ChessGameController into PositionTrainerMoveData for the add-to-trainer
 * flow. start checks that a game with a previous move exists and shows a toast otherwise. It then
 * builds the data with buildTrainerData and hands it to the view together with childIndex.
 */
package com.fenteria.positiontrainer;

import chesspresso.game.Game;
import chesspresso.move.Move;

import com.fenteria.ResourceIds;
import com.fenteria.controller.ChessGameController;
import com.fenteria.positiontrainer.PositionTrainerMoveData.MoveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PositionTrainerPresenter implements TrainerCallbacks.TrainerCompletionListener {

    private TrainerCallbacks.TrainerMoveListener view;
    private int childIndex;

    /**
     * Leaves view null, and start calls view, so start needs the two-argument constructor.
     */
    public PositionTrainerPresenter() {
    }

    public PositionTrainerPresenter(TrainerCallbacks.TrainerMoveListener view, int childIndex) {
        this.view = view;
        this.childIndex = childIndex;
    }

    /**
     * Records the move that led to g's current position, with the FEN after that move; at the
     * start node there is no last move and nothing is added.
     */
    private static void appendLastMove(List<MoveData> moves, Game g) {
        Move lastMove = g.getLastMove();
        if (lastMove != null) {
            MoveData data = new MoveData();
            data.setEngineMove(Move.getEngineMoveFormat(lastMove.getShortMoveDesc()));
            data.setSanMove(lastMove.getSAN());
            data.setFen(g.getPosition().getFEN());
            moves.add(data);
        }
    }

    @Override
    public void start() {
        Game nextGame = ChessGameController.game;
        if (nextGame == null || nextGame.getTotalNumOfPlies() <= 0) {
            view.showToastRes(ResourceIds.String.position_trainer_no_game_selected, true);
        } else if (nextGame.getLastMove() == null) {
            view.showToastRes(ResourceIds.String.position_trainer_no_previous_move, true);
        } else {
            PositionTrainerMoveData data = buildTrainerData(nextGame);
            view.onPositionTrainerDataReady(data, childIndex);
        }
    }

    public PositionTrainerMoveData buildTrainerData(Game originalGame) {
        // Walks a separate Game built over the same model rather than originalGame itself.
        int plyNumber = originalGame.getCurNode();
        Game g = new Game(originalGame.getModel());
        g.gotoNode(plyNumber);
        g.goBack();
        g.gotoNode(plyNumber);
        // Colour of the side that made the last move.
        int moveColor = (g.getPosition().getToPlay() == 0 ? 1 : 0);
        ArrayList<MoveData> moves = new ArrayList<>();
        appendLastMove(moves, g);
        // Walking back collects moves newest first, hence the reverse; when the loop ends g sits
        // at the first position, whose FEN becomes startFen.
        while (g.goBack()) {
            appendLastMove(moves, g);
        }
        Collections.reverse(moves);
        String startFen = g.getPosition().getFEN();

        PositionTrainerMoveData data = new PositionTrainerMoveData();
        data.setMoves(moves);
        data.setStartFEN(startFen);
        data.setMoveColor(moveColor);
        return data;
    }
}

/*
 * Turns raw Android touch events into relative pointer moves, releases and delayed OK presses on
 * the TV. ACTION_DOWN sets an anchor, ACTION_MOVE sends the offset from that anchor and then moves
 * the anchor, and ACTION_UP sends what is left and decides whether the touch was a tap. A tap
 * posts sendOk for 250 ms later, and a second touch starting within 250 ms cancels it. MODE is
 * shared between onTouch and sendOk. The no-argument Handler binds to the Looper of the thread
 * that builds this object, so the object must be built on such a thread.
 */
package com.milatia.core.handler;

import android.os.Handler;
import android.view.MotionEvent;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.TouchCommand;
import com.welderia.supertvcommunicator.TouchOKCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class MouseHandler {

    Mapper mapper = Mapper.getInstance();

    VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
    /**
     * Time in milliseconds of the last detected tap, compared against the next ACTION_DOWN.
     */
    private long lastSingleTap = 0;
    private int TOUCH_MODE = 1;
    private int DRAG_MODE = 2;
    private float lastDownX;
    private float lastDownY;
    private float lastMoveX;
    private float lastMoveY;

    private float deltaX;
    private float deltaY;
    private int MODE = TOUCH_MODE;

    private Handler handler = new Handler();
    private final float movementTreshold = 1;
    private final int TOUCH_DELAY_TRESHOLD = 250;
    private int touchCounter = 0;
    private final int IGNORE_TOUCHES_BETWEEN_NUM = 4;
    /**
     * totalDistance sum of the touch diff from last down until touch up
     * */
    private float totalDistance;
    /**
     * Runs 250 ms after a tap unless a new touch cancels it. It returns MODE to touch mode before
     * sending OK.
     */
    private Runnable sendOk = new Runnable() {
        @Override
        public void run() {
            MODE = TOUCH_MODE;
            System.out.println("SEND OK");
            new TouchOKCommand() {

                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) {

                }

            }.sendToTV();
        }

    };

    public void onTouch(MotionEvent event) {
        // getAction() is not masked, so multi-pointer actions match no case and fall through to
        // default.
        final int action = event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                lastDownX = event.getX();
                lastDownY = event.getY();
                lastMoveX = lastDownX;
                lastMoveY = lastDownY;
                totalDistance = 0;
                long now = System.currentTimeMillis();
                // The literal 250 matches TOUCH_DELAY_TRESHOLD, so a touch can only cancel an OK
                // that has not yet run.
                if (now - lastSingleTap < 250) { // second tap shortly after the first one: cancel the pending OK
                    handler.removeCallbacks(sendOk);

                }

                break;
            case MotionEvent.ACTION_UP:
                // Sends the offset left since the last sent move, with 0 as the third argument.
                // For example, an anchor at (103,101) and a release at (105,101) sends (2,0).
                sendMovementDistanceToTV(0, (int) (event.getX() - lastDownX), (int) (event.getY() - lastDownY));
                // The path length must be under 4 pixels. Jitter of 1.5 in x and 1.5 in y (total
                // 3) still counts as a tap.
                boolean tapDetected = totalDistance < movementTreshold * 4;
                // If the previous tap's OK was cancelled, MODE is still DRAG_MODE here, so this
                // release only returns to touch mode and sends the up event, with no new OK.
                if (MODE == DRAG_MODE) {
                    MODE = TOUCH_MODE;
                    sendMovementDistanceToTV(1, 0, 0);
                } else if (tapDetected) { // MODE == TOUCH_MODE
                    MODE = DRAG_MODE;
                    sendMovementDistanceToTV(1, 0, 0);
                    handler.postDelayed(sendOk, TOUCH_DELAY_TRESHOLD);
                    lastSingleTap = System.currentTimeMillis();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                MODE = TOUCH_MODE;

                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                deltaX = Math.abs(lastDownX - x);
                deltaY = Math.abs(lastDownY - y);
                // totalDistance adds up every step, while deltaX and deltaY measure only from the
                // anchor, so moving back and forth still stops a touch from counting as a tap.
                totalDistance += Math.abs(x - lastMoveX) + Math.abs(y - lastMoveY);
                lastMoveX = x;
                lastMoveY = y;
                // Because of &&, touchCounter only counts moves above the threshold. The 1st, 5th,
                // 9th and later ones of these send. For example, a move from (100,100) to
                // (103,101) has a delta of 4, sends (3,1) and moves the anchor there.
                if (deltaX + deltaY > movementTreshold && (touchCounter++ % IGNORE_TOUCHES_BETWEEN_NUM == 0)) {
                    sendMovementDistanceToTV(0, (int) (x - lastDownX), (int) (y - lastDownY));
                    lastDownX = x;
                    lastDownY = y;
                }
                break;
            default:
                break;

        }
    }

    /**
     * The third TouchCommand argument is 1 on release and 0 for movement.
     */
    private void sendMovementDistanceToTV(int up, int x, int y) {
        new TouchCommand(x, y, up) {

            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {

            }

        }.sendToTV();
    }

}

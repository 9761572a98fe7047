package unnamed;

public final class BattleConfirmScreen extends QueryDialog
{
  public BattleConfirmScreen(int id, int kind, String message)
  {
    super(id, kind, message);
  }

  /**
   * Only action 6 is handled. Local battles never contact the server; remote ones always reset the
   * idle timer and close the dialog, whatever the outcome.
   */
  public final void handleAction(int action, boolean confirmed)
    throws Exception
  {
    switch (action)
    {
    case 6:
      if (BattleInfo.localBattle)
      {
        if (confirmed)
        {
          Game.pauseTimer.start(true, true, Game.timeScale * 1500);
          Game.startLocalBattle();
          DialogManager.close();
        }
        else
        {
          QueryDialog.closeCurrent();
          ScreenState.needsRefresh = true;
          Game.arena.phase = 0;
          Countdown.instance.stopCountdown();
          Game.leaveBattle();
        }
      }
      else
      {
        // The pause scales with timeScale: with timeScale 2 it is 2000 here and 3000 for a local
        // battle.
        Game.pauseTimer.start(true, true, Game.timeScale * 1000);
        Request request = new Request();
        if (confirmed)
          Game.acceptBattle();
        else if ((BattleInfo.escapeRules.fleeAllowed == true) || (BattleInfo.escapeRules.retreatAllowed == true))
        {
          int responseCode = -1;
          // Any failure leaves responseCode at -1, which shows the same message as when escape is
          // not allowed.
          try
          {
            request.setCommand(1300020);
            Game.sendRequest(request);
            responseCode = request.response.readInt();
          }
          catch (Exception e) {
            e.printStackTrace();
          }

          if (responseCode == 1300021)
          {
            Game.arena.load(request.response);
            // The loaded arena state is updated 12 times before the panel is cleared and the
            // battle is left.
            int j = 0;
            while (j < 12)
            {
              Game.arena.update(Game.renderTarget, BattleInfo.offsetX, BattleInfo.offsetY, Game.screenWidth, Game.screenHeight);
              j++;
            }
            TabCatalog.instance.clearPanel();
            ScreenState.needsRefresh = true;
            Game.arena.phase = 0;
            Countdown.instance.stopCountdown();
            Game.leaveBattle();
          }
          else
          {
            QueryDialog.showMessage("\u0422\u044b не можешь\rубежать!");
          }
        }
        else {
          QueryDialog.showMessage("\u0422\u044b не можешь\rубежать!");
        }
        Game.idleTimer.lastActivity = 0L;
        DialogManager.close();
      }
      break;
    }
  }

  /**
   * Calls handleAction with confirmed true. Exceptions are reported, not rethrown.
   */
  public final void onOk(int action)
  {
    switch (action)
    {
    case 6:
      try
      {
        handleAction(action, true);
        break;
      }
      catch (Exception e)
      {
        Game.reportError("Error on OK to battle query", true, true, e);
      }
    }
  }
}

/*
 * Handles the player's answer to a battle query for action 6. For a local battle it either starts
 * the battle or resets the hero and leaves. For a server battle it accepts, or it asks the server
 * to let the hero escape and then either leaves or shows a refusal. onOk sends a positive answer
 * through onConfirm and logs any failure.
 */
package unnamed;

public final class BattleConfirmScreen extends ActionDispatcher
{
  public BattleConfirmScreen(int id, int kind, String message)
  {
    super(id, kind, message);
  }

  public final void onConfirm(int action, boolean confirmed)
    throws Exception
  {
    // Only action 6 is handled; any other action does nothing.
    switch (action)
    {
    case 6:
      // A local battle needs no server round trip, so declining resets the hero's phase, stops the
      // countdown and leaves directly.
      if (BattleInfo.localBattle)
      {
        if (confirmed)
        {
          // The third argument scales with Game.timeScale, so a timeScale of 2 passes 3000.
          Game.loader.showCancelable(true, true, Game.timeScale * 1500);
          Game.startLocalBattle();
          closeMenu();
        }
        else
        {
          closeMenu();
          ScreenState.needsRefresh = true;
          Game.hero.phase = 0;
          ClientHolder.instance.stopCountdown();
          Game.leaveBattle();
        }
      }
      else
      {
        Game.loader.showCancelable(true, true, Game.timeScale * 1000);
        Packet request = new Packet();
        if (confirmed)
          Game.acceptBattle();
        else if ((BattleInfo.escapeRules.fleeAllowed == true) || (BattleInfo.escapeRules.retreatAllowed == true))
        {
          // Stays -1 if sending or reading fails, so a failed request ends in the refusal message
          // below.
          int responseCode = -1;
          try
          {
            request.begin(1300020);
            Game.send(request);
            responseCode = request.in.readInt();
          }
          catch (Exception e) {
            e.printStackTrace();
          }

          // Only reply code 1300021 lets the hero leave; any other code, including the -1 default,
          // shows the message.
          if (responseCode == 1300021)
          {
            Game.hero.load(request.in);
            // The hero, loaded from the reply, steps 12 cells away from the battle's cell before
            // the panel is cleared and the battle is left.
            int j = 0;
            while (j < 12)
            {
              Game.hero.reflectPosition(Game.level, BattleInfo.offsetX, BattleInfo.offsetY, Game.terrainTypes, Game.overlayTypes);
              j++;
            }
            TabCatalog.instance.clearPanel();
            ScreenState.needsRefresh = true;
            Game.hero.phase = 0;
            ClientHolder.instance.stopCountdown();
            Game.leaveBattle();
          }
          else
          {
            ActionDispatcher.showMessage("\u0422\u044b не можешь\rубежать!");
          }
        }
        else {
          ActionDispatcher.showMessage("\u0422\u044b не можешь\rубежать!");
        }
        // Runs on every server-battle path, whether the battle was accepted, escaped or refused,
        // before the menu closes.
        Game.idleTimer.lastActivity = 0L;
        closeMenu();
      }
      break;
    }
  }

  /**
   * Calls onConfirm with confirmed true. Exceptions are reported, not rethrown.
   */
  public final void onOk(int action)
  {
    // Any action other than 6 is ignored.
    switch (action)
    {
    case 6:
      try
      {
        onConfirm(action, true);
        break;
      }
      catch (Exception e)
      {
        Game.logError("Error on OK to battle query", true, true, e);
      }
    }
  }
}

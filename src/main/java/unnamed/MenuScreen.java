package unnamed;

import java.util.Vector;

/**
 * Builds and handles two server-backed menus, 51 and 82-style ids 51 and 81, on top of the base
 * ActionDispatcher items.
 */
public final class MenuScreen extends ActionDispatcher {
   private String clanTitle = "";

   public MenuScreen(int screenId, int mode, String[] labels) {
      super(screenId, mode, labels);
   }

   /**
    * Each case marks the network busy, sends a request and always hides the indicator afterwards,
    * even when reading the reply throws.
    */
   public final Vector buildMenu(int menuId) {
      String header;
      Packet packet;
      Vector items = super.buildMenu(menuId);
      switch(menuId) {
      case 51:
         Game.network.setBusy(true);
         packet = new Packet();

         int response;
         try {
            // The request command depends on canReview, and either success reply is accepted, so
            // both lists share one parse.
            packet.writeCommand(market.clan.canReview ? 4470000 : 4440000);
            Game.send(packet);
            response = packet.in.readInt();
            if(response == 4440001 || response == 4470001) {
               // The count comes first and sizes the array. Each entry's fields, then its slot,
               // are read in the order the reply carries them.
               market.clan.members = new ItemEntry[packet.in.readInt()];
               
               for(int i = 0; i < market.clan.members.length; ++i) {
                  market.clan.members[i] = new ItemEntry(packet.in.readUTF(), packet.in.readUTF(), packet.in.readInt(), new Sprite(packet.in));
                  market.clan.members[i].slot = packet.in.readInt();
               }

               if(market.clan.canReview) {
                  header = "Заявки:";
               } else {
                  header = "Друзья:";
               }

               // The header takes row 0, so member i shows at row i+1. showDetails and
               // onActionSelected subtract 1 to match.
               items.addElement(header);
               
               for(int i = 0; i < market.clan.members.length; ++i) {
                  items.addElement(new StringBuffer().append("(").append(Integer.toString(market.clan.members[i].level)).append(")").append(market.clan.members[i].name).toString());
               }
            }

            if(response == 4341002) {
               items.addElement("Назад");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         BusyIndicator.hide();
         break;
      case 81:
         // The selection is reset before the base items are rebuilt, so the list is built against
         // the reset state.
         this.reset();
         if(Game.player.needsRefresh) {
            this.selectIndex(0);
         }
         items = super.buildMenu(menuId);
         Game.network.setBusy(true);
         packet = new Packet();

         try {
            packet.out.writeInt(6500000);
            packet.out.writeUTF(market.clan.clanName);
            Game.send(packet);
            if(packet.in.readInt() == 6500001) {
               this.clanTitle = packet.in.readUTF();
               market.clan.members = new ItemEntry[packet.in.readInt()];
               for(int i = 0; i < market.clan.members.length; ++i) {
                  market.clan.members[i] = new ItemEntry(packet.in.readUTF(), packet.in.readUTF(), packet.in.readInt(), new Sprite(packet.in));
                  market.clan.members[i].slot = packet.in.readInt();
               }

               // Two fixed rows come before the members: row 0 is the join entry and row 1 the
               // count. Member rows are therefore index-2.
               items.addElement("\u027e\u027fДать заявку");
               items.addElement(new StringBuffer().append("Всего ").append(market.clan.members.length).append(" человек:").toString());
               for(int i = 0; i < market.clan.members.length; ++i) {
                  items.addElement(new StringBuffer().append("(").append(Integer.toString(market.clan.members[i].level)).append(")").append(market.clan.members[i].name).toString());
               }
            } else {
               // Any other reply clears the panel, and the menu keeps only the base items.
               TabCatalog.instance.clearPanel();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         BusyIndicator.hide();
         break;
      }

      return items;
   }

   public final void showDetails(int menuId, int index) {
      switch(menuId) {
      case 51:
         ActionDispatcher.clearMessage();
         if(index == 0) {
            if(market.clan.canReview) {
               if(!ClanTab.isOfficer && !ClanTab.isElder) {
                  ActionDispatcher.showMessage("У тебя недостаточно прав, чтобы принимать заявки, ты можешь только смотреть кто просится в клан");
               } else {
                  ActionDispatcher.showMessage("Для действий, выбери заявку из списка");
               }
            } else {
               ActionDispatcher.showMessage("Для действий, выбери героя из списка");
            }
         } else {
               // The offset of 1 matches the header row added in buildMenu.
               ActionDispatcher.showMessage(market.clan.members[index - 1].description);
               ActionDispatcher.showAvatar(market.clan.members[index - 1].owner);
            }
         break;
      case 81:
         ActionDispatcher.clearMessage();
         if(index == 0) {
            ActionDispatcher.showMessage(new StringBuffer().append("Подай заявку на вступление в клан. Цена ").append(Game.joinCost).append("\u027e\u027f\rПреимущества клана:\n- низкие налоги\n- бонусы от цитадели\n- общий клановый приват\n- призыв друга к себе\n- помощь при нападении\n- клановая иконка").toString());
         } else if(index == 1) {
            ActionDispatcher.showMessage(this.clanTitle);
         } else {
               ActionDispatcher.showMessage(market.clan.members[index - 2].description);
               ActionDispatcher.showAvatar(market.clan.members[index - 2].owner);
            }
         break;
      }

   }

   /**
    * For action 113 the join request is sent only when confirmed. Menu 81 is reopened either way.
    */
   public final void onJoinConfirmed(int actionId, boolean confirmed) throws Exception {
      switch(actionId) {
      case 113:
         if(confirmed) {
            Game.network.setBusy(true);
            Packet packet = new Packet();

            try {
               packet.writeCommand(4430000);
               packet.out.writeUTF(market.clan.clanName);
               Game.send(packet);
               int response = packet.in.readInt();
               if(response == 4430001) {
                  // On success the reply carries the player's profile, which is read in place.
                  Game.player.readProfile(packet.in);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            BusyIndicator.hide();
         }

         ActionDispatcher.open(81);
      }

   }

   public final void onActionSelected(int menuId, int index) throws Exception {
      ActionDispatcher target;
      int actionId;
      String question;
      switch(menuId) {
      case 51:
         if(index > 0) {
            // The slot is stored before any prompt or screen opens, so the following action
            // targets this member.
            market.clan.selectedSlot = market.clan.members[index - 1].slot;
            if(market.clan.canReview) {
               // Only officers or elders may act on an application. Others return silently, and
               // showDetails explains why.
               if(!market.clan.canReview || !ClanTab.isOfficer && !ClanTab.isElder) {
                  return;
               }

                  target = new ConfirmForm();
                  actionId = 53;
                  question = "Принять этого героя в клан?";
               
            } else {
               ActionDispatcher.open(55);
               return;
            }
         } else {
            return;
         }
         break;
      case 81:
         if(index != 0) {
            return;
         }

         // Level is checked before gold. A gold shortfall opens the crystal prompt instead of the
         // confirmation.
         if(Game.player.level < Game.minLevel) {
        	 ActionDispatcher.showNotice(new StringBuffer().append("Нужно быть уровня ").append(Game.minLevel).toString());
            return;
         }

        if(Game.player.gold < Game.joinCost) {
            BuyCrystalsScreen.promptCrystals(new Action(new CommandListener(this), 0), Game.joinCost);
            return;
         }

         target = this;
         actionId = 113;
         question = new StringBuffer().append("Уверен что хочешь подать заявку в клан ").append(market.clan.clanName).append("? Это будет стоить ").append(Game.joinCost).append("\u027e\u027f").toString();
         break;
      default:
         return;
      }

      // The chosen target receives the action id with the question. For menu 81 it is this screen
      // with 113, which onJoinConfirmed handles.
      target.confirm(actionId, question);
   }
}

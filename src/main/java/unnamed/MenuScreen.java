/*
 * Builds two server-backed clan menus: menu 51 lists applications or friends depending on
 * MenuState.current.canReview, and menu 81 lists a named clan's members with an entry for
 * applying. getMenuItems sends a request, fills the shared MenuState.current.buyers array from the
 * reply and turns each entry into a "(level)name" row. handleAction and onMenuSelect later index
 * that same array by row number, so they depend on the row layout built there. Applying runs from
 * onMenuSelect through a confirmation with id 113 to onConfirm, which sends the join request and
 * reopens menu 81.
 */
package unnamed;

import java.util.Vector;

public final class MenuScreen extends ActionDispatcher {
   /**
    * Set from a 6500001 reply in menu 81 and shown as the description of row 1; it stays empty
    * until the first successful fetch.
    */
   private String clanTitle = "";

   public MenuScreen(int screenId, int mode, String[] labels) {
      super(screenId, mode, labels);
   }

   public final Vector getMenuItems(int menuId) {
      String header;
      Packet packet;
      Vector items = super.getMenuItems(menuId);
      switch(menuId) {
      case 51:
         // Every exception in the exchange is caught and printed, so Progress.finish below is
         // reached on both success and failure.
         Game.loader.show(true);
         packet = new Packet();

         int response;
         try {
            // Request code depends on canReview: 4470000 for applications, 4440000 for friends; a
            // reply of the code plus 1 carries the list, and plus 2 yields only a "Назад" row.
            packet.begin(MenuState.current.canReview ? 4470000 : 4440000);
            Game.send(packet);
            response = packet.in.readInt();
            if(response == 4440001 || response == 4470001) {
               // Reply layout: a count, then per entry two UTF strings, an int and a sprite read
               // from the same stream, then a slot int; Java evaluates constructor arguments left
               // to right, which keeps these reads in stream order.
               MenuState.current.buyers = new ItemEntry[packet.in.readInt()];
               
               for(int i = 0; i < MenuState.current.buyers.length; ++i) {
                  MenuState.current.buyers[i] = new ItemEntry(packet.in.readUTF(), packet.in.readUTF(), packet.in.readInt(), new Sprite(packet.in));
                  // The slot is what onMenuSelect copies into selectedSlot when this entry is
                  // picked.
                  MenuState.current.buyers[i].slot = packet.in.readInt();
               }

               if(MenuState.current.canReview) {
                  header = "Заявки:";
               } else {
                  header = "Друзья:";
               }

               // The header takes row 0, so member i shows at row i+1. handleAction and
               // onMenuSelect subtract 1 to match.
               items.addElement(header);
               
               for(int i = 0; i < MenuState.current.buyers.length; ++i) {
                  items.addElement(new StringBuffer().append("(").append(Integer.toString(MenuState.current.buyers[i].level)).append(")").append(MenuState.current.buyers[i].name).toString());
               }
            }

            if(response == 4440002 || response == 4470002) {
               items.addElement("Назад");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         Progress.finish();
         break;
      case 81:
         // The list fetched at the top predates the reset and the hiding of row 0, so it is
         // fetched again after them.
         this.resetItems();
         if(Game.hero.dirty) {
            this.hideItem(0);
         }
         items = super.getMenuItems(menuId);
         Game.loader.show(true);
         packet = new Packet();

         try {
            // Unlike the other requests, the code is written directly rather than through
            // packet.begin, followed by the clan name to look up.
            packet.out.writeInt(6500000);
            packet.out.writeUTF(MenuState.current.clanName);
            Game.send(packet);
            if(packet.in.readInt() == 6500001) {
               this.clanTitle = packet.in.readUTF();
               // After the title comes the same entry layout as menu 51: count, then two strings,
               // an int, a sprite and a slot per entry.
               MenuState.current.buyers = new ItemEntry[packet.in.readInt()];
               for(int i = 0; i < MenuState.current.buyers.length; ++i) {
                  MenuState.current.buyers[i] = new ItemEntry(packet.in.readUTF(), packet.in.readUTF(), packet.in.readInt(), new Sprite(packet.in));
                  MenuState.current.buyers[i].slot = packet.in.readInt();
               }

               // Rows in menu 81: 0 is the apply entry, 1 is the total count, and members start at
               // 2, which is why handleAction subtracts 2.
               items.addElement("\u027e\u027fДать заявку");
               items.addElement(new StringBuffer().append("Всего ").append(MenuState.current.buyers.length).append(" человек:").toString());
               for(int i = 0; i < MenuState.current.buyers.length; ++i) {
                  items.addElement(new StringBuffer().append("(").append(Integer.toString(MenuState.current.buyers[i].level)).append(")").append(MenuState.current.buyers[i].name).toString());
               }
            } else {
               // Any other reply clears the catalog panel and adds no rows to the list.
               TabCatalog.instance.clearPanel();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         Progress.finish();
         break;
      }

      return items;
   }

   /**
    * Describes the highlighted row; the description is cleared first so text from the previous row
    * never remains when a row sets nothing else.
    */
   public final void handleAction(int menuId, int index) {
      switch(menuId) {
      case 51:
         ActionDispatcher.clearDescription();
         if(index == 0) {
            if(MenuState.current.canReview) {
               // The hint for the header row depends on rank: without officer or elder rank the
               // player can only view applications.
               if(!ClanTab.isOfficer && !ClanTab.isElder) {
                  ActionDispatcher.setDescription("У тебя недостаточно прав, чтобы принимать заявки, ты можешь только смотреть кто просится в клан");
               } else {
                  ActionDispatcher.setDescription("Для действий, выбери заявку из списка");
               }
            } else {
               ActionDispatcher.setDescription("Для действий, выбери героя из списка");
            }
         } else {
               // The offset of 1 matches the header row added in getMenuItems.
               ActionDispatcher.setDescription(MenuState.current.buyers[index - 1].description);
               ActionDispatcher.setImage(MenuState.current.buyers[index - 1].owner);
            }
         break;
      case 81:
         ActionDispatcher.clearDescription();
         if(index == 0) {
            // Row 0 explains joining and quotes Game.joinCost, the same price checked in
            // onMenuSelect.
            ActionDispatcher.setDescription(new StringBuffer().append("Подай заявку на вступление в клан. Цена ").append(Game.joinCost).append("\u027e\u027f\rПреимущества клана:\n- низкие налоги\n- бонусы от цитадели\n- общий клановый приват\n- призыв друга к себе\n- помощь при нападении\n- клановая иконка").toString());
         } else if(index == 1) {
            // Row 1 is the member count row, so it shows the clan title instead of a member.
            ActionDispatcher.setDescription(this.clanTitle);
         } else {
               // Example: index 2 is the first member, buyers[0]; index 5 is buyers[3].
               ActionDispatcher.setDescription(MenuState.current.buyers[index - 2].description);
               ActionDispatcher.setImage(MenuState.current.buyers[index - 2].owner);
            }
         break;
      }

   }

   /**
    * Only action 113 is handled. Menu 81 is reopened whether or not the player confirmed, so a
    * refusal also returns to the member list.
    */
   public final void onConfirm(int actionId, boolean confirmed) throws Exception {
      switch(actionId) {
      case 113:
         if(confirmed) {
            Game.loader.show(true);
            Packet packet = new Packet();

            try {
               packet.begin(4430000);
               packet.out.writeUTF(MenuState.current.clanName);
               Game.send(packet);
               int response = packet.in.readInt();
               // On 4430001 the hero's state is reloaded from the reply; any other reply leaves it
               // unchanged.
               if(response == 4430001) {
                  Game.hero.load(packet.in);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            Progress.finish();
         }

         ActionDispatcher.open(81);
      }

   }

   /**
    * Reacts to a chosen row. In menu 51 the header row is ignored and the selected entry's slot is
    * stored before anything else; without canReview screen 55 opens at once, otherwise a
    * ConfirmForm asks with action 53.
    */
   public final void onMenuSelect(int menuId, int index) throws Exception {
      ActionDispatcher target;
      int actionId;
      String question;
      switch(menuId) {
      case 51:
         if(index > 0) {
            MenuState.current.selectedSlot = MenuState.current.buyers[index - 1].slot;
            if(MenuState.current.canReview) {
               // Only officers or elders may act on an application. Others return silently, and
               // handleAction explains why.
               if(!MenuState.current.canReview || !ClanTab.isOfficer && !ClanTab.isElder) {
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
         // In menu 81 only the apply row reacts; member and count rows do nothing here.
         if(index != 0) {
            return;
         }

         // Level is checked before crystals. A crystal shortfall opens the crystal prompt instead of the
         // confirmation.
         if(Game.hero.level < Game.minLevel) {
        	 ActionDispatcher.showMessage(new StringBuffer().append("Нужно быть уровня ").append(Game.minLevel).toString());
            return;
         }

        if(Game.hero.crystals < Game.joinCost) {
            // The cost passed is the same joinCost that was checked, so the prompt is about the
            // crystals needed to apply.
            CrystalShop.promptCrystals(new Action(new CancelAction(this), 0), Game.joinCost);
            return;
         }

         target = this;
         actionId = 113;
         question = new StringBuffer().append("Уверен что хочешь подать заявку в клан ").append(MenuState.current.clanName).append("? Это будет стоить ").append(Game.joinCost).append("\u027e\u027f").toString();
         break;
      // Other menus return before showConfirm, so target, actionId and question are always
      // assigned when it is reached.
      default:
         return;
      }

      // The chosen target receives the action id with the question. For menu 81 it is this screen
      // with 113, which onConfirm handles.
      target.showConfirm(actionId, question);
   }
}

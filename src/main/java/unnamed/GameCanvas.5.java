package unnamed;

import com.dobetter.client.GameMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
  implements Runnable
{
  static byte gameState;
  public static byte screenState2 = -1;
  public static boolean startupFlag = true;
  static boolean paused = false;
  Image backgroundImage;
  Image backgroundImage2 = null;
  Image cursorImage = null;
  boolean dialogOpen = false;
  static byte previousState = 0;
  public static final Font smallFont = Font.getFont(0, 0, 8);
  public static PopupPanel currentScreen;
  byte cursorX;
  static byte cursor;
  byte menuAnimFrame;
  static byte gameState2;
  int frameCounter;
  static int comboCount;
  static int tickCount;
  static int hashSeed = -1996496004;
  static int frameTotal;
  int scrollOffset;
  int countdown;
  int scrollOffset2;
  int previousIndex;
  int menuRow;
  int animFrame;
  int enemyCount;
  int timer;
  boolean canAttack;
  boolean canDefend;
  static boolean cinematic;
  boolean dialogComplete;
  boolean optionSelected;
  boolean scrolling;
  int cameraTimer;
  static boolean movedUp;
  static boolean movedDown;
  static boolean movedLeft;
  static boolean movedRight;
  String itemName;
  String[] menuItems;
  static String[] dialogLines;
  private boolean pageFlipped;
  int purchaseChoice;
  byte mapLayerA;
  byte difficulty2;
  int cellIndex;
  String playerName;
  String armorName;
  String accName;
  Image portraitImage;
  int attack;
  static Actor hero;
  boolean endingReady;
  static Vector effects = new Vector<>();
  String enemyType;
  static int[][] stats = new int[6][11];
  int gold;
  byte menuStep;
  static int[] itemCounts;
  static byte[] enemyLevels;
  static int[] itemPrices;
  static int busyFlag = 0;
  Menu activeMenu;
  Menu cancelButton;
  Menu battleMenu;
  Menu buyButton;
  Menu confirmMenu;
  Menu equipButton;
  Menu aboutMenu;
  Menu exitButton;
  Director messageBox;
  BattleScreen battleManager;
  Panel shopScreen;
  boolean ambushEnabled;
  boolean ambushOn;
  static Vector heroList = new Vector<>();
  public static boolean avoidEnabled = false;
  public static boolean avoidAvailable = false;
  public static int nameShift = -60;
  public static int idleFrames = 0;
  public boolean exitRequested;
  public Menu altMenu;
  public static boolean muted = false;
  public static int buyAmount = 0;
  int pageIndex;
  int pageCount;

  void updateState()
  {
    if (!InputUtil.hasInput())
    {
      if (screenState2 == 18)
      {
        idleFrames += 1;
        if (idleFrames == 50)
          nameShift = -smallFont.stringWidth(this.itemName );
      }
      return;
    }
    switch (screenState2)
    {
    case 1:
      if (isLeftHeld())
      {
        this.previousIndex = this.menuRow;
        this.menuRow -= 1;
        if (this.menuRow < 0) this.menuRow = 6;
      }
      else if (isRightHeld())
      {
        this.previousIndex = this.menuRow;
        this.menuRow += 1;
        if (this.menuRow > 6) this.menuRow = 0;
      }
      if (isActionHeld())
      {
        switch (this.menuRow)
        {
        case 0:
          startGame(false, 0);
          break;
        case 1:
          showArchiveMenu();
          break;
        case 2:
          this.endingReady = true;
          GameMidlet.instance.release();
          GameMidlet.quit();
          break;
        case 3:
          showSoundMenu();
          break;
        case 4:
        case 5:
          this.menuItems = wrapText(helpTexts[(this.menuRow - 4)], 240 - this.countdown);
          this.scrollOffset = 0;
          this.scrolling= true;
          this.cameraTimer = 0;
          this.pageFlipped = true;
          screenState2 = 3;
          break;
        case 6:
          screenState2 = 34;
          break;
        }
      }
      break;
    case 3:
      handleInput();
      break;
    case 5:
      this.buyButton.update();
      if (isAltFireHeld())
      {
        screenState2 = gameState;
        if (screenState2 == 7)
          openSubMenu();
      }
      break;
    case 6:
      if (this.exitRequested)
        this.altMenu.update();
      else
        this.battleMenu.update();
      if (isAltFireHeld())
      {
        screenState2 = gameState;
        if (screenState2 == 7)
          openSubMenu();
      }
      break;
    case 7:
      handleMenuInput();
      break;
    case 10:
      if (isActionHeld())
      {
        // first press shows the whole page, the next one turns it
        if (!this.dialogComplete)
        {
          this.dialogComplete = true;
          if (dialogLines.length - this.enemyCount  >= 2)
            this.cursorX = 2;
          else
            this.cursorX = 1;
        }
        else if (this.enemyCount < dialogLines.length - 2)
        {
          this.dialogComplete = false;
          this.enemyCount += 2;
          this.cursorX = 0;
          this.scrollOffset2 = 0;
        }
        else
        {
          gameState = 10;
          if (Director.mode != 5)
            this.messageBox.changeMode(3);
          this.portraitImage= null;
          screenState2 = 18;
          System.gc();
        }
      }
      break;
    case 11:
      if ((isActionHeld()) && (this.animFrame <= 0))
        backToTitle();
      break;
    case 15:
      this.battleManager.update();
      break;
    case 18:
      idleFrames = 0;
      if (Director.mode == 5)
      {
        if (isUpHeld())
        {
          hero.face(0);
          movedUp = true;
        }
        if (isDownHeld())
        {
          hero.face(1);
          movedDown= true;
        }
        if (isLeftHeld())
        {
          hero.face(2);
          movedLeft = true;
        }
        if (isRightHeld())
        {
          hero.face(3);
          movedRight = true;
        }
        if (isMenuHeld())
        {
          if (!avoidAvailable) {
            return;
          }
          if (avoidEnabled)
          {
            this.messageBox.showMessage("\u907f\u654c\u5173\u95ed", 0, true, false);
            setFlyMode(false);
          }
          else
          {
            this.messageBox.showMessage("\u907f\u654c\u5f00\u542f", 0, true, false);
            setFlyMode(true);
          }
        }
        if (isFireHeld())
        {
          releaseImages();
          for (int i = 0; i < effects.size(); i++)
          {
            ((Actor)effects.elementAt(i)).timestamp = System.currentTimeMillis();
          }
          screenState2 = 7;
          break;
        }if (isAltFireHeld())
        {
          showRewardMenu();
        }if ((isActionHeld()) && 
          ((this.canDefend) || (this.canAttack)))
        {
          Actor actor = this.messageBox.findActor(this.enemyType);
          if (actor != null)
          {
            if ((actor.state == 8) && (actor.name ==this.enemyType))
            {
              actor.face(0);
              actor.state = 5;
            }
            if (actor.script != null)
            {
              if ((Director.mode == 5) && (actor.kind != 133))
              {
                actor.face(actor.directionTo(hero.tileX, hero.tileY, hero.direction));
              }
              this.messageBox.runScript(actor.script);
            }
          }
        }
      }break;
    case 24:
      if ((isAltFireHeld()) && (this.animFrame <= 0))
        backToTitle();
      if (!this.scrolling)
        break;
      if (isUpHeld())
      {
        this.cameraTimer = 1;
      }
      else if (isDownHeld())
        this.cameraTimer = 2;
      break;
    case 33:
      if (isAltFireHeld() || isActionHeld())
      {
        this.cancelButton = null;
        if ((gameState == 0) || (gameState == -1))
        {
          resetGame();
        }
        else
        {
          screenState2 = gameState;
          if (screenState2 == 7)
            openSubMenu();
        }
      }if ((isRightHeld()) || (isUpHeld()))
      {
        if (gameState2 < 1)
        {
          gameState2 = (byte)(gameState2 + 1);
          if (gameState2 == 1)
          {
            playMusic(1);
          }
          else
          {
            currentScreen.stop();
            currentScreen.start();
          }
        }
        else
        {
          gameState2 = 0;
          currentScreen.close();
          currentScreen = null;
        }
        saveSettings();
        updateSoundText();
      }if ((isLeftHeld()) || (isDownHeld()))
      {
        if (gameState2 > 0)
        {
          gameState2 = (byte)(gameState2 - 1);
          if (gameState2 > 0)
          {
            currentScreen.stop();
            currentScreen.start();
          }
          else
          {
            currentScreen.close();
            currentScreen = null;
          }
        }
        else
        {
          gameState2 = 1;
          playMusic(1);
        }
        saveSettings();
        updateSoundText();
      }
      break;
    case 34:
      if (isAltFireHeld())
        screenState2 = 35;
      if (isActionHeld())
        screenState2 = 1;
      break;
    case 35:
      if (isAltFireHeld())
        this.optionSelected = true;
      if (isActionHeld())
      {
        GameMidlet.instance.release();
        GameMidlet.quit();
      }
      break;
    case 36:
      if (isAltFireHeld())
        screenState2 = 1;
      if (isActionHeld())
      {
        GameMidlet.instance.release();
        GameMidlet.quit();
      }
      break;
    case 38:
      if (isAltFireHeld())
      {
        gameState2 = 0;
        exitStage();
      }
      if (isFireHeld())
      {
        gameState2 = 1;
        exitStage();
      }
      break;
    case 40:
      if (isAltFireHeld())
      {
        resumeGame();
        screenState2 = 18;
        for (int i = 0; i < effects.size(); i++)
        {
          Actor actor = (Actor)effects.elementAt(i);
          actor.timestamp = (System.currentTimeMillis() - actor.timestamp);
        }
      }
      if (isActionHeld())
      {
        screenState2 = -1;
        this.menuStep= 0;
        Draw.clear();
        resetGame(0);
      }
      break;
    case 101:
      this.activeMenu.update();
      if (isAltFireHeld())
      {
        this.activeMenu = null;
        screenState2 = 18;
      }
      break;
    case 109:
      this.shopScreen.listMenu.update();
      if (isAltFireHeld())
      {
        this.shopScreen.listMenu = null;
        screenState2 = 18;
      }
      break;
    case 110:
      // confirmed purchase: send the message, then grant what was bought
      if (isFireHeld())
      {
        screenState2 = 124;
        int index;
        switch (this.mapLayerA)
        {
        case 0:
          if((!NetworkSender.send(armorName, playerName, accName))){
        	  screenState2 = 18;
        	  this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
          }
          else
          {
            screenState2 = 18;
            this.messageBox.addGold(20000, true);
          }
          break;
        case 1:
        	if((!NetworkSender.send(armorName, playerName, accName))){
        		screenState2 = 18;
                this.messageBox.showMessage("发送失败,请重试！", 0, true, false);	
        	}
        	else
        	{
        		screenState2 = 18;
        		avoidAvailable = true;
        		this.messageBox.showMessage("遇敌开关已获得！按9键使用，请继续游戏", 0, true, false);
        	}
        		break;
        case 2:
        	if(!NetworkSender.send(armorName, playerName, accName) ||!NetworkSender.send(armorName, playerName, accName) ){
        		screenState2 = 18;
        		this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	}
        	else
        	{
        		screenState2 = 18;
        		Director.flags[Director.flagIndex("isST")] = 1;
        		saveSettings();
        	}
        	break;
          case 3:
            if ((!NetworkSender.send(armorName, playerName, accName))) {
          	 screenState2 = 15;
          	 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
          	}
            else
          	{
          	  for (index = 0; index < heroList.size(); index++)
          	  {
          	    stats[index][0] = stats[index][6];
          	    stats[index][1] = stats[index][7];
          	  }
          	  this.battleManager.resumeAfterRevive();
          	  }
            break;
          case 4:
        	 if((!NetworkSender.send(armorName, playerName, accName)))
        	 {
        		 screenState2 = 15;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		 this.battleManager.applyPurchase();
        		 screenState2 = 15;
        	 }
        	 break;
          case 5:
          	if((!NetworkSender.send(armorName, playerName, accName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		screenState2 = 18;
        		this.difficulty2 = 1;
        		this.messageBox.showMessage("经验已调整为初始设定值的2倍，请继续游戏", 0, true, false);
         		}
        	 break;
          case 6:
         	if((!NetworkSender.send(armorName, playerName, accName)))
       	 {
       		 screenState2 = 18;
       		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
       	 }
       	 else{
       		screenState2 = 18;
       		for (index = 0; index < heroList.size(); index++)
        	    {
      		 levelUp(((Item)heroList.elementAt(index )).id);
      	     levelUp(((Item)heroList.elementAt(index )).id);
        	    }
       		this.messageBox.showMessage("全角色等级提升2级，请继续游戏", 0, true, false);
        		}
       	 break;
          case 7:
         	if((!NetworkSender.send(armorName, playerName, accName)))
       	 {
       		 screenState2 = 18;
       		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
       	 }
       	 else{
       		screenState2 = 18;
       		for (index = 0; index < heroList.size(); index++)
        	    {
      		 levelUp(index );
      	     levelUp(index );
        	    }
       		this.messageBox.showMessage("全角色等级提升2级，请继续游戏", 0, true, false);
        		}
       	 break;
          case 8:
         	if((!NetworkSender.send(armorName, playerName, accName))){
    	        		 screenState2 = 18;
    	    		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
    	    	 }
    	    	 else{
    	    		 screenState2 = 18;
    	    		 for(index=0;index<5;index++)
    	    		 {
    	    			 int i =0;
    	    			  i = Draw.random(0, 47);
    	    			  this.messageBox.addItem(i , 1, false);
    	    		 }
    	    		 this.messageBox.showMessage("已成功购买《骑士》幸福大礼包，得到5样物品请查收",0, true, false);
    	    		 }
    	    	 break;
          case 9:
         	if((!NetworkSender.send(armorName, playerName, accName)))
       	 {
       		 screenState2 = 18;
       		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
       	 }
       	 else{
       		for (index = 0; index < heroList.size(); index++)
       	  {
       	    stats[index][0] = stats[index][6];
       	    stats[index][1] = stats[index][7];
       	  }
       	  this.battleManager.resumeAfterRevive();
       		}
       	 break;
          case 18:
          	if((!NetworkSender.send(armorName, playerName, accName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		screenState2 = 18;
        		this.messageBox.addGold(20000, false);
        		}
        	 break;
          case 16:
          	if((!NetworkSender.send(armorName, playerName, accName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 break;
          case 17:
          	if((!NetworkSender.send(armorName, playerName, accName)))
        	 {
        		 screenState2 = 18;
        		 this.messageBox.showMessage("发送失败,请重试！", 0, true, false);
        	 }
        	 else{
        		screenState2 = 18;
        		this.ambushEnabled= true;
        		}
        	 break;
       }
      }if (isAltFireHeld())
      {
        if ((this.mapLayerA == 3) || (this.mapLayerA == 4))
        {
          screenState2 = 15;
          return;
        }

        screenState2 = 18;
      }

      if((isUpHeld() )&&(this.pageIndex > 0))
      {
    	  this.pageIndex -= 1;
      }
      if((isDownHeld() )&&(this.pageIndex < this.pageCount))
      {
    	  this.pageIndex += 1;
      }
      break;
    case 111:
      this.shopScreen.detailMenu.update();
      if (isAltFireHeld())
      {
        this.shopScreen.detailMenu  = null;
        this.shopScreen.itemMenu.activate();
        screenState2 = 112;
      }break;
    case 112:
      if (!muted)
        this.shopScreen.itemMenu.update();
      else
      {
        if (isLeftHeld())
        {
          buyAmount -= 1;
          if (buyAmount < 0)
            buyAmount = 0;
        }
        if (isRightHeld())
        {
          buyAmount += 1;
          if (this.shopScreen.tradeMode != 0)
          {
            // cannot sell more than is owned
            if (buyAmount > itemCounts[enemyLevels[this.shopScreen.selectedItem]])
            {
              buyAmount = itemCounts[enemyLevels[this.shopScreen.selectedItem]];
            }
          }
          else if (this.gold - itemPrices[this.shopScreen.selectedItem] * buyAmount < 0)
          {
            // cannot buy more than the gold allows
            buyAmount -= 1;
          }
        }if (isUpHeld())
        {
        }if (isDownHeld())
        {
        }
        this.shopScreen.itemMenu.update();
      }if (!isAltFireHeld()) break;
      this.shopScreen.itemMenu = null;
      this.shopScreen.listMenu.activate();
      screenState2 = 109;break;
    case 114:
      this.purchaseChoice = ((byte)this.confirmMenu.selectedIndex());
      if (isActionHeld())
        if(this.purchaseChoice == 0)
        {
        	 buildPurchasePrompt(0);
        }else
        	if(this.purchaseChoice == 1)
        	{
        		if(avoidAvailable ==false)
        		{
        			 buildPurchasePrompt(1);
        		}
        		else{
        			screenState2 = 18;
        			this.messageBox.showMessage("避敌功能已获得，按9键使用！", 0, true, false);
        		}
        	}else
        		if(this.purchaseChoice == 2)
            	{
        			 if(this.difficulty2 != 0)
                	 {
                	 return;
                	 }
        			 buildPurchasePrompt(5);
        		}else
        			if(this.purchaseChoice == 3)
                	{
        				if(this.dialogOpen){
        					buildPurchasePrompt(6);
        				}else{
        				screenState2 = 18;
        				this.messageBox.showMessage("角色等级已满！", 0, true, false);	
        				}
                	}
      this.confirmMenu.update();
      if (isAltFireHeld())
      {
        this.confirmMenu = null;
        screenState2 = 18;
      }break;
    case 115:
      if (isActionHeld())
      {
        int choice = this.equipButton.selectedIndex();
        switch(this.purchaseChoice)
        {
        case 1:
          switch (choice)
          {
          case 1:
        	  if(this.difficulty2 == 0){
        		  this.messageBox.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的2倍！", 0, true, false);
        	  }else if(this.difficulty2 == 1){
        		  this.messageBox.showMessage("发送一条短信将战斗获得的经验值调整为初始设定值的5倍！", 0, true, false);
        		  }
            break;
          case 2:
            this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
          }

          break;
        case 2:
        	 switch (choice)
             {
        	 case 1:
            	  if(this.cellIndex == 0){
            		  this.messageBox.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的2倍！", 0, true, false);
            	  }else if(this.cellIndex == 1){
            		  this.messageBox.showMessage("发送一条短信将战斗获得的金钱调整为初始设定值的5倍！", 0, true, false);
            		  }
            	  break;
        	 case 2:
                 this.equipButton = null;
                 this.confirmMenu.activate();
                 screenState2 = 114;
        	 }
        	 break;
          case 3:
        	  switch(choice)
        	      {
                	  case 1 :this.messageBox.showMessage("发送一条短信将获得的即时存档的功能！", 0, true, false);break;
                	  case 2 :this.equipButton = null;
                      this.confirmMenu.activate();
                      screenState2 = 114;
                      break;
                  }
        break;
        case 4:
            switch(choice)
        	{
        	     case 1: if (busyFlag == 0)
                	 { this.messageBox.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的2倍！", 0, true, false);}
                	 else if(busyFlag == 1){this.messageBox.showMessage("发送一条短信将战斗获得的战力调整为初始设定值的5倍！", 0, true, false);}
                	 break;
        	     case 2: this.equipButton = null;
                         this.confirmMenu.activate();
                         screenState2 = 114;
                         break;
              }
            break;
        case 5:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("发送一条短信将全体角色等级提升2级", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 6:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("购买《骑士》幸福大礼包，随机获得5件物品道具", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 7:
        	switch(choice)
        	{
        	case 6 :this.messageBox.showMessage("购买顶级魔石一颗", 0, true, false);break;
        	case 7:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 8:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("发送一条短信将得到木板2块", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;
        case 9:
            switch(choice)
        	{
        	    case 0: if(this.ambushEnabled)
        	    	{
        	    	if(this.ambushOn)
        	    	{ this.ambushOn = false;
        	    	  this.confirmMenu.items [9] = "遇敌开关(已关闭)";
        	    	}else{
        	    		this.ambushOn = true;
        	    		this.confirmMenu.items[9] = "遇敌开关(已开启)";}
        	    		this.equipButton = null;
                        this.confirmMenu.activate();
                        screenState2 = 114;
        	    	}
        	    	break;
        	    case 1: if(this.ambushEnabled){
        	    	this.messageBox.showMessage("开启遇敌开关遇到敌人将不会进入战斗，关闭回复正常", 0, true, false);}
        	    	else{
        	    	this.messageBox.showMessage("发送一条短信购买遇敌开关功能", 0, true, false);
        	    	}
        	    	break;
        	    case 2:this.equipButton = null;
                       this.confirmMenu.activate();
                       screenState2 = 114;
                        break;
        	}
        	break;
        case 10:
        	switch(choice)
        	{
        	case 1 :this.messageBox.showMessage("发送一条短信将得到20000G", 0, true, false);break;
        	case 2:this.equipButton = null;
            this.confirmMenu.activate();
            screenState2 = 114;
            break;
        	}
        	break;

        }

      }if (this.equipButton != null)
        this.equipButton.update();
      if (!isAltFireHeld())
        break;
      this.equipButton  = null;
      this.confirmMenu.activate();
      screenState2 = 114;break;
    case 116:
      if (isActionHeld())
        switch (this.aboutMenu.selectedIndex())
        {
        case 0:
          buildPurchasePrompt(3);
          break;
        case 1:
          screenState2 = 15;
          this.battleManager.declinePurchase();
          this.aboutMenu = null;
        }
      if (this.aboutMenu != null)
        this.aboutMenu.update();
      break;
    case 117:
      if (isActionHeld())
        switch (this.exitButton .selectedIndex())
        {
        case 0:
          buildPurchasePrompt(2);
          break;
        case 1:
          screenState2 = 18;
          this.exitButton  = null;
        }
      if (this.exitButton  != null)
        this.exitButton .update();
      break;
    case 126:
      if (isAltFireHeld())
      {
        if (gameState2 != 0)
          if (cinematic)
            playMusic(2);
          else
            playMusic(1);
        screenState2 = previousState;
      }
    }
  }

}

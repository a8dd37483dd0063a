package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SMS billing service the game links against (outside code, not part of this
 * project). It sends no message and charges nothing: every purchase request answers unpaid
 * (state 3, failed). Only a test's own call to setPaid makes requests answer paid.
 *
 * States: 0 idle, 1 asking to confirm the request, stateReturn sending, 3 failed,
 * stateSendDone paid, stateFinished paid and shown.
 */
public final class Archive {
  public int state = 0;
  public int stateReturn = 2;
  public int stateSendDone = 4;
  public int stateFinished = 5;
  private int item = -1;
  private int spendCap;
  private boolean paid = false;

  public void configure(String model, String smc, String smt, String stage, boolean fixedLayout, int spendCap, int pending, int width, int height) {
    this.spendCap = spendCap;
  }

  /**
   * Only a licence or device check would block the game; the stand-in has none.
   */
  public boolean isBlocked() {
    return false;
  }

  /**
   * For tests only: makes the following requests answer paid (true) or unpaid (false).
   */
  public void setPaid(boolean paid) {
    this.paid = paid;
  }

  /**
   * Starts a request for item and asks the user to confirm it.
   */
  public void select(int item, int count) {
    this.item = item;
    this.state = 1;
  }

  public String getItemName(int item) {
    return "\u8ba1\u8d39\u9879\u76ee" + item;
  }

  public String getItemText(int item) {
    return "\u8ba1\u8d39\u9879\u76ee" + item + "\uff0c\u6d88\u8d39\u4e0a\u9650" + this.spendCap + "\u5143";
  }

  /**
   * Draws the request screen; a request being sent is answered here.
   */
  public void paint(Graphics g) {
    if (this.state == this.stateReturn) {
      this.state = this.paid ? this.stateSendDone : 3;
    }
    String text;
    if (this.state == 1) {
      text = this.getItemName(this.item) + "\uff1f";
    } else if (this.state == 3) {
      text = "\u8d2d\u4e70\u5931\u8d25";
    } else if (this.state == this.stateSendDone || this.state == this.stateFinished) {
      text = "\u8d2d\u4e70\u6210\u529f";
    } else {
      text = "";
    }
    g.setColor(0, 0, 0);
    g.drawString(text, 20, 40, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Back from a failed request to its confirmation.
   */
  public void goBack() {
    this.state = 1;
  }

  public void dismissPrompt() {
    this.state = 0;
  }
}

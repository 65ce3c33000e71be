/*
 * Holds the etc0 text entered for one ShopCode and carries lists of codes and department ids taken
 * from the intent or saved state. init and restoreInstanceState fill the model, then call
 * onInitDone directly on the calling thread. Title, description and label are built from the
 * ShopCode's name and ui labels. getError checks the entered text only when the ShopCode's join
 * request marks etc0 as essential.
 */
package net.brabevel.oitalk.settings.dept.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.model.BaseModel;
import net.brabevel.oitalk.api.model.RequestJoin;
import net.brabevel.oitalk.api.model.ShopCode;
import net.brabevel.oitalk.api.model.Ui;
import net.brabevel.oitalk.settings.dept.presenter.Etc0EnterContract;

public class Etc0EnterModel extends BaseModel<Etc0EnterContract.OnEtc0EnterListener> {
  private List<String>                   codes      = null;
  private List<String>                   deptIds    = null;
  private String                         enterText  = "";
  /**
   * Shared by getDesc and getTitle, each of which resets it before building.
   */
  private StringBuilder                  textBuilder = null;
  private ShopCode                       shopCode    = null;

  public Etc0EnterModel(Context context) {
    super(context);
    shopCode     = null;
    codes        = new ArrayList<>();
    deptIds      = new ArrayList<>();
    enterText    = "";
    textBuilder  = new StringBuilder();
  }

  public List<String> getCodes() {
    return codes;
  }

  public ShopCode getData() {
    return shopCode;
  }

  public List<String> getDeptIds() {
    return deptIds;
  }

  public String getDesc() {
    textBuilder.setLength(0);
    textBuilder.append(getLabel()).append(getString(R.string.msg_click_next_button_after_input_etc0));
    return textBuilder.toString();
  }

  /**
   * Returns -100024 when etc0 is essential and nothing has been entered, otherwise 0; with no
   * ShopCode or request_join etc0 is not essential, so the result is 0.
   */
  public int getError() {
    if (isEssential()) {
      if (isEmpty(getEtc0())) {
        return -100024;
      }
    }
    return 0;
  }

  public String getEtc0() {
    return enterText;
  }

  public String getId() {
    return shopCode != null ? shopCode.getId() : "";
  }

  public String getLabel() {
    Ui ui = getUi();
    if (ui != null && ui.labels != null && !ui.labels.isEmpty()) {
      return ui.labels.get("department");
    }
    return "";
  }

  public String getName() {
    return shopCode != null ? shopCode.getName() : "";
  }

  public RequestJoin getRequestJoin() {
    return shopCode != null ? shopCode.request_join : null;
  }

  /**
   * Example: name N and label L give "N L " followed by the label_enter string; with no ShopCode
   * both parts are empty, leaving two spaces before it.
   */
  public String getTitle() {
    textBuilder.setLength(0);
    textBuilder.append(getName()).append(" ").append(getLabel()).append(" ").append(getString(R.string.label_enter));
    return textBuilder.toString();
  }

  public Ui getUi() {
    return shopCode != null ? shopCode.ui : null;
  }

  /**
   * The etc0 text is not read from the intent and stays empty until setEnterText.
   */
  @Override
  public void init(Intent intent) {
    super.init(intent);
    Object obj = intent.getSerializableExtra("data");
    ArrayList<String> codes = intent.getStringArrayListExtra("codes");
    ArrayList<String> deptIds  = intent.getStringArrayListExtra("dept_ids");
    if (obj instanceof ShopCode) {
      shopCode = (ShopCode) obj;
    }
    if (codes != null)
      this.codes.addAll(codes);
    if (deptIds != null) {
      this.deptIds.addAll(deptIds);
    }

    if (getListener() != null) {
      getListener().onInitDone();
    }
  }

  public boolean isEssential() {
    RequestJoin requestJoin = getRequestJoin();
    if (requestJoin != null && requestJoin.essential_info != null && requestJoin.essential_info.etc0) {
      return true;
    }
    return false;
  }

  /**
   * Unlike init, this also brings back the entered etc0 text, defaulting to an empty string.
   */
  @Override
  public void restoreInstanceState(Bundle savedInstanceState) {
    super.restoreInstanceState(savedInstanceState);
    Object obj = savedInstanceState.getSerializable("data");
    if (obj instanceof ShopCode) {
      shopCode = (ShopCode) obj;
    }
    ArrayList<String> codes = savedInstanceState.getStringArrayList("codes");
    if (codes != null)
      this.codes.addAll(codes);
    ArrayList<String> deptIds = savedInstanceState.getStringArrayList("dept_ids");
    if (deptIds != null)
      this.deptIds.addAll(deptIds);
    enterText = savedInstanceState.getString("etc0", "");
    if (getListener() != null) {
      getListener().onInitDone();
    }
  }

  /**
   * The ShopCode and etc0 text are stored even when null or empty, while each list is stored only
   * when non-empty; the casts hold because both lists are created as ArrayList in the constructor.
   */
  @Override
  public void saveInstanceState(Bundle outState) {
    super.saveInstanceState(outState);
    outState.putSerializable("data", shopCode);

    if (codes != null && !codes.isEmpty())
      outState.putStringArrayList("codes", (ArrayList<String>) codes);
    if (deptIds != null && !deptIds.isEmpty())
      outState.putStringArrayList("dept_ids", (ArrayList<String>) deptIds);
    outState.putString("etc0", enterText);
  }

  public void setEnterText(String enterText) {
    this.enterText = enterText;
  }

  /**
   * Both lists are emptied and set to null, so getCodes and getDeptIds return null afterwards.
   */
  @Override
  public void uninit() {
    shopCode = null;
    if (codes != null) {
      codes.clear();
    }
    codes = null;
    if (deptIds != null) {
      deptIds.clear();
    }
    deptIds = null;
    super.uninit();
  }
}

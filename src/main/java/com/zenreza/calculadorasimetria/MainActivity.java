/*
 * Hosts the app's main screen: a navigation drawer and four action bar items, each of which picks
 * a content fragment placed in one frame. Session flags are loaded from disk in onCreate before
 * anything reads them. The offline flag then decides whether a banner shows, whether the drawer
 * opens instead of the home screen, and whether web screens are refused with an alert. Drawer and
 * action bar choices meet in selectItem and abrirTelaWebview, which build the fragment and hand it
 * to trocarTela. When the login count is above one, a rating prompt can send the user to the store
 * page.
 */
package com.zenreza.calculadorasimetria;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import util.DialogUtils;
import util.GoogleGCMFetcher;

public class MainActivity extends FragmentActivity{
	/**
	 * Drawer positions go straight to selectItem, so MENU_RM through MENU_ANDAMENTO (0 to 4) must
	 * match the order of sidebar_menu_array. MENU_HOME uses 999 so it never collides with a list
	 * position.
	 */
	public static final int MENU_HOME = 999;
	public static final int MENU_RM = 0;
	public static final int MENU_MEIAVIDA = 1;
	public static final int MENU_INCLUIR_DUVIDA = 2;
	public static final int MENU_AVALIACOES_FISICAS = 3;
	public static final int MENU_ANDAMENTO = 4;
	/**
	 * Ids 10 to 13 are used only as action bar item ids, in onCreateOptionsMenu and
	 * onOptionsItemSelected.
	 */
	public static final int MENU_DIARIO = 10;
	public static final int MENU_GRUPOS = 11;
	public static final int MENU_ANALISE = 12;
	public static final int MENU_TIMELINE = 13;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    String urlAbertura;
    private String[] mArraySidebarMenu;
    /**
     * Cached so that every selection of MENU_RM shows the same TelaMaxrep instance instead of
     * building a new one.
     */
    Fragment fragmentTelaMaxRep;
    
	/**
	 * The drawer toggle is created only on API 11 and above, so every later use of mDrawerToggle
	 * repeats the same SDK check. This must run after mDrawerLayout is assigned, because the
	 * toggle is registered as its listener.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void verificarActionBar() {
		// verificar se estamos usando Android 3.0 ou maior
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	if (getActionBar() != null){
	            getActionBar().setDisplayHomeAsUpEnabled(true);
	            getActionBar().setHomeButtonEnabled(true);
	    	}
	            
	        //noinspection deprecation
	        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
            	// Rebuilds the options menu so onPrepareOptionsMenu runs again after each open or
            	// close.
            	invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
            	invalidateOptionsMenu();
            }
	        };

	        mDrawerLayout.setDrawerListener(mDrawerToggle);
	    }
	}
	
	/**
	 * Shows the validation bar with the offline notice when the session is offline, and removes it
	 * from the layout otherwise.
	 */
	private void verificarAppOnline(){
		LinearLayout vbValidacao = (LinearLayout) findViewById(R.id.vbValidacao);
		TextView txtMensagemValidacao = (TextView) findViewById(R.id.txtMensagemValidacao);
		if (AppSession.modoOffline){
			vbValidacao.setVisibility(LinearLayout.VISIBLE);
			txtMensagemValidacao.setText("Acesso offline - nem todas as funcionalidades estão ativas.");
		} else {
			vbValidacao.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session must be loaded before verificarAppOnline, iniciarMenuOuPrimeiraTela and the
		// rating check below read its flags.
		AppSession.carregarSessaoDoDisco(this);
		GoogleGCMFetcher.iniciar(this);
		// Obtendo url de abertura enviada por parâmetro
		urlAbertura = getIntent().getStringExtra("urlAbertura"); 
		// The layout is set before any findViewById call, since lookups before it would find no
		// views.
		setContentView(R.layout.acv_main);		
		mArraySidebarMenu = getResources().getStringArray(R.array.sidebar_menu_array);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mArraySidebarMenu));

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());


		// Runs after mDrawerLayout is found, because the toggle is built on it.
		verificarActionBar();
		verificarAppOnline();
		
		// Only a fresh start picks the first screen; after recreation the fragment manager
		// restores the fragment already shown.
		if (savedInstanceState == null) {
			iniciarMenuOuPrimeiraTela();
		} 
		
		// Prompts only when online, only if the app is not rated yet, and only from a login count
		// of 2 on. This check runs on every onCreate until qualificouApp is set.
		if (!AppSession.modoOffline && !AppSession.qualificouApp && AppSession.contadorLogin > 1) {
			solicitarConfirmacaoQualificarApp();
		}

	}
	
	/**
	 * Offline there is no web home screen, so the drawer is opened for the user to pick a screen.
	 */
	private void iniciarMenuOuPrimeiraTela(){
		if (AppSession.modoOffline){
			mDrawerLayout.openDrawer(mDrawerList);
		} else {
			selectItem(MENU_HOME);
		}
	}
	
	private void solicitarConfirmacaoQualificarApp(){
			DialogUtils.solicitarConfirmacao(this, new Callable(){

				@Override
				public Object call() throws Exception {
					qualificarApp();
					return null;
				}
				
			});
	}
	
	private void qualificarApp(){
		// Tries the market: scheme first. If no activity handles it, the ActivityNotFoundException
		// path opens the same page over http.
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		 Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		 
			try {
			    startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
			    startActivity(new Intent(Intent.ACTION_VIEW,
			        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
			}
			// Marks the app as rated and persists the flag, so the prompt in onCreate is not shown
			// again.
			AppSession.qualificouApp = true;
			AppSession.armazenarSessaoEmDisco(getBaseContext());
	}
	@Override
	protected void onResume() {
		super.onResume();
		ocultarTecladoAplicacaoNoInicio();
	}

	protected void ocultarTecladoAplicacaoNoInicio() {
		// Keeps the soft keyboard hidden each time the screen comes back to the front.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	@Override
	public void onBackPressed() {
		// Back always asks before closing. Only the positive button finishes the activity; the
		// negative one, with a null listener, just dismisses the dialog. Fragments are replaced
		// without a back stack, so there is no earlier screen to return to.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_name)
				.setMessage(R.string.confirmacao_sair)
				.setPositiveButton(R.string.sim,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setNegativeButton(R.string.nao, null).show();
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position is used directly as a menu constant in selectItem.
			selectItem(position);
		}
	}

	/**
	 * Adds four items with ids 10 to 13, each shown in the action bar when there is room;
	 * onOptionsItemSelected maps them to web screens.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adiciona os itens na action bar
		menu.add(0, MENU_ANALISE, 0, "Analise").setIcon(R.drawable.ic_action_action_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_TIMELINE, 0, "Timeline").setIcon(R.drawable.ic_action_timeline).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_GRUPOS, 0, "Grupos").setIcon(R.drawable.ic_action_social_group).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_DIARIO, 0, "Diario").setIcon(R.drawable.ic_action_agenda).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);		

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The toggle consumes the home press that opens or closes the drawer. The SDK check
		// matches where mDrawerToggle is created, since it stays null below API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Handle action buttons
		boolean retorno = true;
		// Each action item opens its web screen by key, and any other id goes to the superclass.
		switch (item.getItemId()) {
		case (MENU_DIARIO):	
			abrirTelaWebview("DIARIO");
		break;
		case (MENU_GRUPOS):	
			abrirTelaWebview("GRUPOS");
		break;
		case (MENU_ANALISE):	
			abrirTelaWebview("ANALISE");
		break;
		case (MENU_TIMELINE):	
			abrirTelaWebview("TIMELINE");
		break;
		default:
			retorno  =  super.onOptionsItemSelected(item);
		break;		
		}
				
		return retorno;
	}


	private void logout() {

	}

	private void trocarTela(Fragment fragment){
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace removes whatever fragment is in frame_tela, and no back stack entry is added.
		fragmentManager.beginTransaction()
				.replace(R.id.frame_tela, fragment)
				.commit();		
	}
	
	/**
	 * Home opens the HOME web screen without touching the drawer. Every other position also checks
	 * its list row, takes the title from the sidebar array at that index and closes the drawer,
	 * even when no branch matched it.
	 */
	private void selectItem(int position) {
		
		if (position == MENU_HOME){
			abrirTelaWebview("HOME");			
		} else if (position == MENU_RM){

			if (fragmentTelaMaxRep == null){
				fragmentTelaMaxRep = new TelaMaxrep();
			}
			
			trocarTela(fragmentTelaMaxRep);
		} 
		else if (position == MENU_MEIAVIDA){
			abrirTelaWebview("MEIA_VIDA");
		} else if (position == MENU_INCLUIR_DUVIDA){
			abrirTelaWebview("INCLUIR_DUVIDA");
		} else if (position == MENU_AVALIACOES_FISICAS){
			abrirTelaWebview("AVALIACOES_FISICAS");
		}  else if (position == MENU_ANDAMENTO){
			abrirTelaWebview("ANDAMENTO");
		} 
		
		// MENU_HOME (999) is excluded because it is not a row of the list and would index past the
		// end of mArraySidebarMenu.
		if (position != MENU_HOME){
			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			setTitle(mArraySidebarMenu[position]);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	
	private void abrirTelaWebview(String tela){
		
		// Offline, the current screen stays and an alert asks the user to log in.
		if (AppSession.modoOffline){
			alertaModoOffline();
		} else {
			// A new TelaWebView is built on each call. The screen key goes into its arguments,
			// together with urlAbertura if the activity was started with one. urlAbertura is never
			// reset here, so each web screen opened later receives it too.
			Fragment fragment = new TelaWebView();
			Bundle args = new Bundle();
			args.putString("tela", tela);
			if (urlAbertura != null) {
				args.putString("urlAbertura", urlAbertura);
			}			
			fragment.setArguments(args);
			trocarTela(fragment);
		}
		
	}
	private void alertaModoOffline(){
		DialogUtils.mostrarAlerta(this, "Modo offline", "Não é possível acessar esta funcionalidade no modo offline, efetue o login.");
	}
	@Override
	public void setTitle(CharSequence title) {
		// Routes to the private String overload, which sets the action bar title; below API 11 no
		// title is set.
		this.setTitle(title != null ? title.toString() : null);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setTitle(String title) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle(title);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Same SDK guard as where the toggle is created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Passes the new configuration so the toggle's drawer indicator is updated.
			mDrawerToggle.onConfigurationChanged(newConfig);
		}

	}

	
	
}

/*
 * Builds an SWT group of bus settings (type, instance, address, speed, RTS/CTS, chip-select and
 * I3C address and IBI options) and converts between those widgets and BusPayload objects.
 * drawBusInfo must run first: it creates the controls, wires their listeners and calls init to
 * fill the type and address-type lists, and clear later disposes and redraws them with the stored
 * shell and parent. fillData pushes a payload into the widgets, optionally limited to a Sensor's
 * allowed types and addresses. busPayloadFromFields reads the widgets back, reusing the sensor's
 * current payload when the type is unchanged. Bus type changes run setBusAvailability, which
 * enables or resets controls per type, and edits call setModified, which also flags the parent
 * window.
 */
package galveRen.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import manager.utils.ManagerEnums;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import galveRen.DataStore;
import galveRen.InformationStore;
import galveRen.Sensor;
import galveRen.payloads.BusPayload;
import galveRen.payloads.BusPayloadI2c;
import galveRen.payloads.BusPayloadI3c;
import galveRen.payloads.BusPayloadIipc;
import galveRen.payloads.BusPayloadSpi;
import galveRen.payloads.BusPayloadUart;

import resources.CustomSpinner;

public class BusInfo
{
	/**
	 * Placeholder item for "no bus"; init and fillData always add it first, so selection index 0
	 * means no bus and busPayloadFromFields returns null for it.
	 */
	private final static String NO_BUS_INFO_TEXT = "N/A";
	/**
	 * Window whose modified flag setModified raises; copyBusInfo replaces it with the other
	 * instance's window.
	 */
	GuiUtils.WindowProperties _parentProperties = null;
	private Group grpBusInfo = null;
	private Combo cmbBusType;
	private CustomSpinner spnBusInstance;
	private Text txtBusAddress;
	private Label lblBusAddress;
	private Combo cmbBusAddress;
	private Label lblBusInstance;
	private Label lblBusType;
	private Combo cmbBusSpeed;
	private Label lblBusSpeed;
	private Label lbl0x;
	private Label lblhexFormat;
	private Label lblCsPin;
	private Combo cmbCsPin;
	private Label lblAddressType;
	private Combo cmbAddressType;
	private Button btnCbxIbiEnable;
	private Label lblIbiPurpose;
	private Combo cmbIbiPurpose;
	/**
	 * Shell and parent are kept so clear can call drawBusInfo again without arguments from its
	 * caller.
	 */
	private Shell _shell;
	private Button btnCbxRtsCts;
	private Button btnCbxCsNative;
	private boolean _modified = false;
	/**
	 * When true, setBusAvailability keeps the RTS/CTS checkbox disabled whatever the bus type
	 * rules say.
	 */
	private boolean _isForceDisableRtsCts = false;
	private InformationStore infoStore = null;
	/**
	 * When set, fillData and busPayloadFromFields take allowed types and addresses from it, and
	 * busPayloadFromFields may update its existing payload in place.
	 */
	private Sensor _sensor = null;
	/**
	 * Bus type text seen at the end of the last setBusAvailability; a different text on the next
	 * call empties the address inputs.
	 */
	private String prevBusType = "";
	private Composite _parent;
	private GridData gd_txtBusAddress;
	private GridData gd_cmbBusAddress;
	
	/*
	 * This field is used to filter the possible values of bus types which will appear in combo box
	 */
	private ArrayList<String> _possibleBusTypes = null;
	
	/**
	 * Allowed speed values keyed by bus type name as shown in the combo; null means no filter, and
	 * a type absent from the map keeps all its speeds.
	 */
	private HashMap<String, ArrayList<Integer>> _possibleSpeedsForBusType = null;
	
	/*
	 * the fields below are used to control the behavior of the different bus options
	 */
	private ArrayList<String> _disableSpeedForTypes = new ArrayList<String>();
	/**
	 * Bus type names whose instance spinner setBusAvailability disables; matched against the combo
	 * text exactly.
	 */
	private ArrayList<String> _disableInstanceForTypes = new ArrayList<String>();
	private ArrayList<String> _excludeBusSpeed = new ArrayList<String>();
	
	/**
	 * Constructor.
	 * 
	 * @param parentProperties
	 * @throws Exception 
	 */
	public BusInfo(GuiUtils.WindowProperties parentProperties) throws Exception
	{
		// The InformationStore singleton is looked up once and serves every name/id conversion in
		// this class.
		infoStore = InformationStore.getInstance();
		_parentProperties = parentProperties;
	}

	/**
	 * Copy bus info from instance to this instance.
	 * 
	 * @param other instance from which control data is copied to this instance.
	 */
	public void copyBusInfo(BusInfo other)
	{
		// Copying needs the target controls from drawBusInfo; a null or disposed type combo means
		// they are absent.
		if (cmbBusType == null || cmbBusType.isDisposed())
			throw new UnsupportedOperationException("You must draw the bus info before coping data into it.");
		cmbBusType.setText(other.cmbBusType.getText());
		GuiUtils.chooseComboItemByValue(cmbBusType);
		
		// The type is copied first because setting its text fires the modify listener, whose
		// setBusAvailability empties the address and rebuilds the speed and CS pin lists; copying
		// those fields after it keeps the copied values.
		cmbBusAddress.setText(other.cmbBusAddress.getText());
		GuiUtils.chooseComboItemByValue(cmbBusAddress);
		cmbBusSpeed.setText(other.cmbBusSpeed.getText());
		GuiUtils.chooseComboItemByValue(cmbBusSpeed);
		txtBusAddress.setText(other.txtBusAddress.getText());
		spnBusInstance.setSelection(other.spnBusInstance.getSelection());
		btnCbxRtsCts.setSelection(other.btnCbxRtsCts.getSelection());
		btnCbxCsNative.setSelection(other.btnCbxCsNative.getSelection());
		cmbCsPin.setText(other.cmbCsPin.getText());
		cmbIbiPurpose.setText(other.cmbIbiPurpose.getText());
		// The sensor and parent window are shared with the other instance, so later payload reads
		// and modified flags follow it.
		_sensor = other._sensor;
		_parentProperties = other._parentProperties;
		
	}

	/**
	 * Sets model to changed state.
	 * 
	 */
	public void setModified()
	{
		_modified  = true;
		_parentProperties.setModified(true);
	}
	
	/**
	 * Update the display from metadata payload.
	 * 
	 * @param bus
	 */
	public void fillData(BusPayload bus)
	{
		// With no sensor, bus types and addresses come from the InformationStore lists already
		// loaded by init.
		fillData(bus, null);
	}

	/**
	 * Update the display from metadata payload.
	 * 
	 * @param bus
	 * @param sensor 
	 */
	public void fillData(BusPayload bus, Sensor sensor)
	{
		// Stored so busPayloadFromFields and the type modify listener can use the same sensor
		// later.
		_sensor = sensor;
		List<ManagerEnums.BusTypes> possibleBusTypes = null;
		String[] possibleAddresses = null;
		if(_sensor != null)
		{
			possibleBusTypes = sensor.getPossibleBusTypes();
			possibleAddresses = sensor.getPossibleBusAddresses();
		}
		// The sensor's type list replaces the combo contents: the placeholder first, then enum
		// names. The item whose enum value equals the payload type is selected, e.g. with types
		// [I2C, SPI] and an SPI payload, index 2.
		if(possibleBusTypes != null)
		{
			cmbBusType.removeAll();
			cmbBusType.add(NO_BUS_INFO_TEXT);
			cmbBusType.select(0);
			for (ManagerEnums.BusTypes busType : possibleBusTypes) 
			{
				cmbBusType.add(busType.name());
				if(bus != null)
					if (bus.getBusType() == busType.getValue()) 
					{
						cmbBusType.select(cmbBusType.getItemCount() - 1);
					}
			}
		}
		// A sensor address list swaps the free text box for the combo: excluding the text's
		// GridData and including the combo's lets the layout reserve room only for the combo, and
		// pack recomputes the group size.
		if(possibleAddresses != null)
		{	
			GridData busAddressData = (GridData) txtBusAddress.getLayoutData();
			GridData busAddressComboData = (GridData)cmbBusAddress.getLayoutData();
			busAddressData.exclude = true; 
			busAddressComboData.exclude = false;
			txtBusAddress.setVisible(false);
			cmbBusAddress.setVisible(true);
			grpBusInfo.pack();		
			cmbBusAddress.removeAll();
			for(int i = 0; i < possibleAddresses.length; i++)
			{
				cmbBusAddress.add(possibleAddresses[i]);
				if(bus != null)
					if(bus.getHexBusAddress().equals(possibleAddresses[i]))
					{
						cmbBusAddress.select(cmbBusAddress.getItemCount() - 1);				
					}				
			}
		}

		if (bus != null)
		{
			// Without a sensor list the type name is looked up by id, and the helper settles the
			// combo on the matching item.
			if (possibleBusTypes == null)
			{
				cmbBusType.setText(infoStore.getBusTypeName(bus.getBusType()));
				GuiUtils.chooseComboItemByValue(cmbBusType);
			}
					
			spnBusInstance.setSelection(bus.getBusIndex());
		
			// append adds after any text already present; setBusAvailability empties the box
			// whenever the type text changes, and a disabled box is left untouched.
			if (possibleAddresses == null)
			{
				if(txtBusAddress.getEnabled())
					txtBusAddress.append(String.valueOf(bus.getHexBusAddress()));
			}
			else
			{
				// The combo text is set from the payload only when no list item matched it above
				// and the combo is enabled.
				if(cmbBusAddress.getText().length() == 0 && cmbBusAddress.getEnabled())
				{
					cmbBusAddress.setText(String.valueOf(bus.getHexBusAddress()));
				}
			}
			
			// I3C bus
			if(bus.getBusType() == 3)
			{
				int addressType = ((BusPayloadI3c)bus).getAddressType();
				cmbAddressType.setText(infoStore.getI3CAddressTypeNameById(addressType));
				int addressSize = infoStore.getI3CAddressSizeByTypeName(cmbAddressType.getText().trim());
				if (txtBusAddress.getEnabled() && addressSize > 1)
					txtBusAddress.setText(((BusPayloadI3c)bus).getDynamicAddress());
				else
					txtBusAddress.setText(bus.getHexBusAddress());
			}
			
			// Speed names depend on both bus type id and speed value.
			cmbBusSpeed.setText(infoStore.getBusSpeedName(bus.getBusType(), bus.getBusSpeed()));
			GuiUtils.chooseComboItemByValue(cmbBusSpeed);
			btnCbxRtsCts.setSelection(bus.isEnableRtsCts());
			btnCbxCsNative.setSelection(bus.isCsNative());
			cmbCsPin.removeAll();
			// The CS pin list is always rebuilt as 0 to 15; a pin is selected only when the
			// payload is not CS native, and native mode disables and clears the pin combo.
			for(int i = 0 ; i < 16; i++)
			{
				cmbCsPin.add(String.valueOf(i));
				if(!bus.isCsNative())
					if(bus.getCsPin() == i)
					{
						cmbCsPin.select(cmbCsPin.getItemCount() - 1);
					}
			}
			if(bus.isCsNative())
			{
				lblCsPin.setEnabled(false);
				cmbCsPin.setEnabled(false);
				cmbCsPin.deselectAll();
			}
			
			// The purpose name is looked up only when IBI is on; when it is off, the selection is
			// cleared below anyway.
			String selectIbiPurpose = "";
			cmbIbiPurpose.removeAll();
			ArrayList<String> ibiPurpose = infoStore.getAllI3CIbiPurpose();
			if(bus.isIbiEnable())
				selectIbiPurpose = infoStore.getI3CIbiPurposeNameById(bus.getIbiPurpose());

			for (String purpose : ibiPurpose)
			{
				cmbIbiPurpose.add(purpose);
				if(purpose.compareTo(selectIbiPurpose) == 0)
					cmbIbiPurpose.select(cmbIbiPurpose.getItemCount()-1);
			}
			
			btnCbxIbiEnable.setSelection(bus.isIbiEnable());
			// Enablement of the purpose label and combo mirrors the payload's IBI flag, as the
			// checkbox listener does.
			if(!bus.isIbiEnable())
			{
				lblIbiPurpose.setEnabled(false);
				cmbIbiPurpose.setEnabled(false);
				cmbIbiPurpose.deselectAll();
			}
			else
			{
				lblIbiPurpose.setEnabled(true);
				cmbIbiPurpose.setEnabled(true);
			}
		}		
	}

	/**
	 * Generates bus payload from field data.
	 * 
	 * @return bus payload.
	 */
	public BusPayload busPayloadFromFields()
	{
		// A negative index means the combo text matches no list item; focus goes to the combo so
		// the message points the user at it.
		if (cmbBusType.getSelectionIndex() < 0)
		{
			cmbBusType.setFocus();
			throw new RuntimeException("Invalid bus type. Please choose a value from the list.");
		}

		// Index 0 is the placeholder, so no payload is built.
		if (cmbBusType.getSelectionIndex() == 0)
			return null;
		// Speed stays -1 when the speed combo is disabled for this type.
		int busSpeedVal = -1;
		String busAdrressValue;
		int busInstanceVal;
		int busTypeVal;
		// addressType stays -1, dynamicAddress keeps this default and ibiPurpose stays 0 unless
		// the I3C controls are enabled and set below.
		int addressType = -1;
		String dynamicAddress = "000000000000";
		int ibiPurpose = 0;
		BusPayload bus = null;
		List<ManagerEnums.BusTypes> possibleBusTypes = null;
		String[] possibleAddresses = null;
		// The sensor's current payload is fetched so it can be updated in place when its type
		// still matches.
		if(_sensor != null)
		{
			bus = (BusPayload) _sensor.getPayloadByClass(BusPayload.class);
			possibleBusTypes = _sensor.getPossibleBusTypes();
			possibleAddresses = _sensor.getPossibleBusAddresses();
		}
		try
		{
			// Names from a sensor list are enum names, so they map through ManagerEnums; otherwise
			// the InformationStore id of the trimmed name is used.
			if(possibleBusTypes != null)
				busTypeVal = ManagerEnums.BusTypes.getValueByName(cmbBusType.getText()).getValue();
			else
				busTypeVal = infoStore.getBusTypeId(cmbBusType.getText().trim());
				
			busInstanceVal = spnBusInstance.getSelection();
			
			// An enabled speed combo must have a list item selected; the chosen name is converted
			// to a value for this bus type.
			if (cmbBusSpeed.isEnabled())
			{
				if (cmbBusSpeed.isEnabled())
				{
					if (cmbBusSpeed.getSelectionIndex() < 0)
					{
						cmbBusSpeed.setFocus();
						throw new Exception("Invalid bus speed value. Please choose a value from the list.");
					}
					busSpeedVal = infoStore.getBusSpeedValue(busTypeVal, cmbBusSpeed.getText().trim());
				}
				else
					busSpeedVal = infoStore.getBusSpeedValue(busTypeVal, cmbBusSpeed.getItem(0).trim());					
			}
			// With both address inputs disabled the address is "0"; otherwise the combo is read
			// when a sensor address list is in use, else the text box.
			if(!txtBusAddress.isEnabled() && !cmbBusAddress.isEnabled())
				busAdrressValue = "0";
			else
			{
				if(possibleAddresses != null)
					busAdrressValue = cmbBusAddress.getText();
				else
					busAdrressValue = txtBusAddress.getText();
			}
			// The pin defaults to 0 when the combo is disabled; enabled items are "0" to "15", so
			// parsing them succeeds.
			int busCsPinVal;
			if(cmbCsPin.isEnabled())
			{
				if(cmbCsPin.getSelectionIndex() < 0)
				{
					cmbCsPin.setFocus();
					throw new Exception("Invalid bus cs pin value. Please choose a value from the list.");
				}
				else
					busCsPinVal = Integer.valueOf(cmbCsPin.getText());
			}
			else
				busCsPinVal = Integer.valueOf(0);
				
			// For an address type wider than one byte the text box holds the dynamic address and
			// the static address becomes "0". E.g. a 6-byte type allows 12 hex characters, set by
			// the address type listener.
			if(cmbAddressType.getEnabled())
			{
				addressType = infoStore.getI3CAddressTypeByName(cmbAddressType.getText().trim());
				int addressSize = infoStore.getI3CAddressSizeByTypeName(cmbAddressType.getText().trim());
				if(addressSize > 1)
				{
					busAdrressValue = "0";
					dynamicAddress = txtBusAddress.getText();
				}
			}
			
			// An enabled purpose combo must have a selection, which is converted to its purpose
			// id.
			if(cmbIbiPurpose.isEnabled())
			{
				if(cmbIbiPurpose.getSelectionIndex() < 0)
				{
					cmbIbiPurpose.setFocus();
					throw new Exception("Invalid bus cs pin value. Please choose a value from the list.");
				}
				else
					ibiPurpose = infoStore.getI3CIbiPurposeIdByName(cmbIbiPurpose.getText());
			}
			
			// Updating in place keeps the sensor's payload object; the casts rely on its subclass
			// matching the type id, which the equality check ensures only insofar as ids map to
			// subclasses.
			if ((bus != null) && (bus.getBusType() == busTypeVal))
			{
				bus.setBusType(busTypeVal);
				bus.setBusIndex(busInstanceVal);
				bus.setBusSpeed(busSpeedVal);

				switch (busTypeVal)
				{
				case 1: // UART
					((BusPayloadUart) bus).setEnableRtsCts(btnCbxRtsCts.getSelection());
					break;
				case 2: // SPI
					((BusPayloadSpi) bus).setCsNative(btnCbxCsNative.getSelection());
					((BusPayloadSpi) bus).setCsPin(busCsPinVal);
					break;
				case 3: // I3C
					((BusPayloadI3c)bus).setAddressType(addressType);
					((BusPayloadI3c)bus).setDynamicAddress(dynamicAddress);
					((BusPayloadI3c)bus).setIbiEnable(btnCbxIbiEnable.getSelection());
					((BusPayloadI3c)bus).setIbiPurpose(ibiPurpose);
					break;

				default:
					break;
				}
			}
			else
			{
				// A new payload of the subclass for the type id is built; an id with no case
				// leaves bus null, so null is returned and no address is set.
				switch (busTypeVal)
				{
				case 1: // UART
					bus = new BusPayloadUart(busInstanceVal, busSpeedVal, btnCbxRtsCts.getSelection());
					break;
				case 0: // I2C
					bus = new BusPayloadI2c(busInstanceVal, -1, busSpeedVal);
					break;
				case 2: // SPI
					bus = new BusPayloadSpi(busInstanceVal, -1, busSpeedVal, btnCbxCsNative.getSelection(), busCsPinVal);
					break;
				case 4: // IIPC
					bus = new BusPayloadIipc(busInstanceVal, -1);
					break;
				case 3: // I3C
					bus = new BusPayloadI3c(busInstanceVal, -1, busSpeedVal, addressType, dynamicAddress, btnCbxIbiEnable.getSelection(), ibiPurpose);
					break;
					
				default:
					break;
				}
			}

		}
		catch (NumberFormatException e)
		{

			// NumberFormatException must be caught before Exception since it is a subtype; it
			// becomes a generic message, while other exceptions, including the validation ones
			// above, are wrapped after focusing the address box.
			throw new RuntimeException("One of the Bus details fields does not contain a valid number");
		}
		catch (Exception ex)
		{
			txtBusAddress.setFocus();
			throw new RuntimeException(ex);
		}
	
		// setHexBusAddress runs after the main block so both the updated and the new payload get
		// the address; its failures are wrapped the same way.
		try
		{
			if(bus != null)
				bus.setHexBusAddress(busAdrressValue);
		} catch (Exception e)
		{
			txtBusAddress.setFocus();
			throw new RuntimeException(e);
		}		
		return bus;
	}

	public void init()
	{
		// Runs at the end of drawBusInfo, so filterBusTypes must be called before drawing or clear
		// for its list to apply; address types are not filtered.
		ArrayList<String> busTypes = infoStore.getAllBusTypeNames();
		ArrayList<String> addressTypes = infoStore.getAllI3CAddressType();
		cmbBusType.add(NO_BUS_INFO_TEXT);
		cmbBusType.select(0);
		
		for (String busType : busTypes)
		{
			if(_possibleBusTypes != null && !_possibleBusTypes.contains(busType))
				continue;
			cmbBusType.add(busType);
		}

		for(String addressType : addressTypes)
			cmbAddressType.add(addressType);
	}

	/**
	 * Sets the available components and component values when changing from one bus type to another.
	 * 
	 */
	public void setBusAvailability()
	{
		
		// Every flag is looked up by the combo text, then narrowed by the local disable lists and
		// the forced RTS/CTS switch.
		boolean addressEnabled = infoStore.isAddressEnabledForBusType(cmbBusType.getText());
		boolean instanceEnabled = !_disableInstanceForTypes.contains(cmbBusType.getText());
		boolean speedEnabled = infoStore.isSpeedEnabledForBusType(cmbBusType.getText());
		speedEnabled &= !_disableSpeedForTypes.contains(cmbBusType.getText());
		boolean enableRtsCtsEnabled = _isForceDisableRtsCts?false:infoStore.isRtsCtsEnabledForBusType(cmbBusType.getText());
		boolean csNativeEnabled = infoStore.isCsNativeEnabledForBusType(cmbBusType.getText());
		boolean csPinEnabled = infoStore.isCsPinEnabledForBusType(cmbBusType.getText());
		boolean addressTypeEnabled = infoStore.isAddressTypeEnabledForBusType(cmbBusType.getText());
		boolean ibiPurposeEnabled = infoStore.isIbiPurposeEnabledForBusType(cmbBusType.getText());
		
		// The placeholder clears every value and disables instance, address and speed, whatever
		// the store returned for it.
		if (cmbBusType.getSelectionIndex() == 0)
		{
			addressEnabled = false;
			speedEnabled = false;
			instanceEnabled = false;
			spnBusInstance.setSelection(0);
			txtBusAddress.setText("");
			cmbBusAddress.deselectAll();
			cmbBusSpeed.deselectAll();
			btnCbxRtsCts.setSelection(false);
			btnCbxCsNative.setSelection(false);
			cmbCsPin.deselectAll();
			cmbAddressType.deselectAll();
			cmbIbiPurpose.deselectAll();
		}
		
		spnBusInstance.setEnabled(instanceEnabled);
		lblBusInstance.setEnabled(instanceEnabled);
		
		txtBusAddress.setEnabled(addressEnabled);
		cmbBusAddress.setEnabled(addressEnabled);
		lblBusAddress.setEnabled(addressEnabled);
		lbl0x.setEnabled(addressEnabled);
		lblhexFormat.setEnabled(addressEnabled);
		cmbBusSpeed.setEnabled(speedEnabled);
		lblBusSpeed.setEnabled(speedEnabled);
		cmbAddressType.setEnabled(addressTypeEnabled);
		// Changing type empties the address, so an address typed for one bus type is not kept for
		// another.
		if(cmbBusType.getText().compareTo(prevBusType) != 0)
		{
			txtBusAddress.setText("");
			cmbBusAddress.deselectAll();
		}
		if(!addressTypeEnabled)
			cmbAddressType.deselectAll();
		// The speed list is rebuilt, dropping any selection, so the user must choose again before
		// busPayloadFromFields accepts it. With a filter such as SPI → [2], only SPI speed names
		// whose value is 2 are added.
		if(speedEnabled)
		{
			int busTypeId = infoStore.getBusTypeId(cmbBusType.getText());
			ArrayList<String> busSpeeds = infoStore.getAllBusSpeedNames(busTypeId);
			cmbBusSpeed.removeAll();
			for(String speedName : busSpeeds)
			{
				ArrayList<Integer> possibleBusSpeeds = null;
				if(_possibleSpeedsForBusType != null)
					possibleBusSpeeds = _possibleSpeedsForBusType.get(cmbBusType.getText());

				if ((possibleBusSpeeds != null) && !possibleBusSpeeds.contains(infoStore.getBusSpeedValue(busTypeId, speedName)))
					continue;

				cmbBusSpeed.add(speedName);
			}
		}
		else
			cmbBusSpeed.deselectAll();
		
		btnCbxRtsCts.setEnabled(enableRtsCtsEnabled);
		btnCbxCsNative.setEnabled(csNativeEnabled);
		lblCsPin.setEnabled(csPinEnabled);
		cmbCsPin.setEnabled(csPinEnabled);
		// Rebuilding the pin list 0 to 15 also drops the previous pin selection.
		if(csPinEnabled)
		{
			cmbCsPin.removeAll();
			for(int i = 0 ; i < 16; i++)
				cmbCsPin.add(String.valueOf(i));
		}
		else
			cmbCsPin.deselectAll();
		
		btnCbxIbiEnable.setEnabled(ibiPurposeEnabled);
		// Types without IBI uncheck and clear it; otherwise the purpose list is refilled and its
		// enablement follows the checkbox.
		if(!ibiPurposeEnabled)
		{
			btnCbxIbiEnable.setSelection(false);
			lblIbiPurpose.setEnabled(false);
			cmbIbiPurpose.setEnabled(false);
			cmbIbiPurpose.deselectAll();
		}
		else
		{
			cmbIbiPurpose.removeAll();
			ArrayList<String> ibiPurpose = infoStore.getAllI3CIbiPurpose();
			for (String purpose : ibiPurpose)
				cmbIbiPurpose.add(purpose);
			lblIbiPurpose.setEnabled(btnCbxIbiEnable.getSelection());
			cmbIbiPurpose.setEnabled(btnCbxIbiEnable.getSelection());
		}
		// Saved last, so the comparison above sees the type from the previous call.
		prevBusType = cmbBusType.getText();
	}
	
	/**
	 * Sets bus info component enablement status.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled)
	{
		// Re-enabling a disabled group only redraws it: clear calls drawBusInfo, which enables the
		// existing group, and the new type combo starts on the placeholder.
		if (enabled && !grpBusInfo.isEnabled())
		{
			clear();
			return;
		}
		if (enabled)
			setBusAvailability();
		else
		{
			// Disabling first redraws the controls empty, then disables the group and each direct
			// child; the IBI controls inside the nested composite are not visited separately.
			clear();
			grpBusInfo.setEnabled(false);
			Control[] children = grpBusInfo.getChildren();
			for (Control control : children)
			{
				control.setEnabled(false);
			}
		}		
	}
	
	/**
	 * Auto fill bus data from meta data
	 * 
	 * @param sensor
	 */
	public void autofillBusFromMetadata(Sensor sensor)
	{
		if (sensor == null)
			return;
		// Autofill only applies when the list holds the placeholder plus exactly one real type,
		// which is then selected.
		if (cmbBusType.getItemCount() != 2)
			return;

		cmbBusType.select(1);
		
		// In an FDK run with a known execution environment, the two GALILEO cases preselect
		// instance 0 and SIMICS preselects instance 1.
		if (DataStore.getInstance().isFdkRun() && DataStore.getInstance().getFdkExcutionEnv() != null)
		{
			switch (DataStore.getInstance().getFdkExcutionEnv())
			{
				case GALILEO_FULL:
				case GALILEO_LITE:
					spnBusInstance.setSelection(0);
					break;
				case SIMICS:
					spnBusInstance.setSelection(1);
				default:
					break;
			}
		}
		
		// A single offered address is selected; otherwise the user must choose.
		if (cmbBusAddress.getItemCount() != 1)
			return;

		cmbBusAddress.select(0);
	}
	
	/**
	 * Restricts the bus types shown in the combo box
	 * 
	 * @param types Arraylist of string represent all the bus types wanted to be set
	 */
	
	public void filterBusTypes(ArrayList<String> types)
	{
		// The list is copied, so later changes to the caller's list have no effect; it is read
		// only when init refills the combo.
		_possibleBusTypes = new ArrayList<String>();
		_possibleBusTypes.addAll(types);
	}
	
	public void setBusSpeedFilter(HashMap<String, ArrayList<Integer>> possibleSpeedsForBusType)
	{
		// Each speed list is copied into a new map; setBusAvailability reads it on the next type
		// change.
		_possibleSpeedsForBusType = new HashMap<String, ArrayList<Integer>>();
		for(String busType : possibleSpeedsForBusType.keySet())
		{
			ArrayList<Integer> currBusSpeeds = new ArrayList<Integer>();
			currBusSpeeds.addAll(possibleSpeedsForBusType.get(busType));
			_possibleSpeedsForBusType.put(busType, currBusSpeeds);
		}
	}
	
	/**
	 * Sets sensor
	 * 
	 * @param sensor
	 */	
	
	public void setSensor(Sensor sensor)
	{
		// Unlike fillData, this changes no widgets; it only affects autofill on type changes and
		// later payload reads.
		_sensor = sensor;
	}
	
	public void disableSpeedForType(String type)
	{
		// Duplicates are harmless, since only contains is checked; the effect appears on the next
		// setBusAvailability.
		_disableSpeedForTypes.add(type);
	}
	
	public void disableInstanceForType(String type)
	{
		_disableInstanceForTypes.add(type);
	}
	
	public void setIsForceDisableRtsCts(boolean isDisable)
	{
		// Takes effect on the next setBusAvailability call.
		_isForceDisableRtsCts = isDisable;
	}
	
	public CustomSpinner getBusInstanceControl()
	{
		return spnBusInstance;
	}
	
	/**
	 * Clear all data and redraw bus info section
	 */
	public void clear()
	{
		// Disposing every child drops all values and listeners; drawBusInfo then recreates the
		// controls in the existing group, while the filter lists, sensor and flags, being fields,
		// survive.
		Control[] children = grpBusInfo.getChildren();
		for (Control control : children)
		{
			control.dispose();
		}
		drawBusInfo(_shell, _parent);
		grpBusInfo.layout();	
	}
 	
	public void setLayoutData(Object layoutData)
	{
		// Requires drawBusInfo to have created the group.
		grpBusInfo.setLayoutData(layoutData);
	}
	
	/**
	 * Draws bus group and bus information components.
	 * 
	 * @param shell
	 * @param parent composite to which the bus will be added.
	 * @return group of bus components
	 */
	public Group drawBusInfo(Shell shell, Composite parent)
	{
		_shell = shell;
		_parent = parent;
		// The group is created only on the first call; calls from clear reuse and re-enable it.
		if(grpBusInfo == null)
		{
			grpBusInfo = GuiUtils.addGroupToComposite("Bus Information", parent, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 1, 1, 4);
		}
		else
			grpBusInfo.setEnabled(true);
		
		lblBusType = GuiUtils.addLabelToComposite("Bus Type:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1 ,1);
		cmbBusType = GuiUtils.addComboToComposite(grpBusInfo, SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 3, 1);
		lblBusInstance = GuiUtils.addLabelToComposite("Bus Instance:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1 ,1);
		spnBusInstance = GuiUtils.addCustomSpinnerToComposite(BusPayload.BUS_INSTANCE_FIELD_MAX_VALUE, shell, grpBusInfo, SWT.BORDER, SWT.FILL, SWT.LEFT, true, false, 3, 1);
		lblAddressType = GuiUtils.addLabelToComposite("Address Type:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1 ,1);
		cmbAddressType = GuiUtils.addComboToComposite(grpBusInfo, SWT.READ_ONLY, SWT.FILL, SWT.LEFT, true, false, 3, 1);
		// The address row places the label, "0x", the text box and combo, and the byte-count label
		// side by side; the text box and combo never show together, since one is always excluded
		// from layout.
		lblBusAddress = GuiUtils.addLabelToComposite("Bus Address:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1 ,1);
		lbl0x =  GuiUtils.addLabelToComposite("0x", grpBusInfo, SWT.NONE, SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		txtBusAddress = GuiUtils.addTextToComposite(grpBusInfo, SWT.BORDER, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Unlike the other combos this one is not READ_ONLY, so fillData can set text that matches
		// no item.
		cmbBusAddress = GuiUtils.addComboToComposite(grpBusInfo, SWT.NONE, SWT.FILL, SWT.LEFT, true, false, 1, 1);
		// The byte-count text here is a starting value until the address type listener rewrites
		// it.
		lblhexFormat = GuiUtils.addLabelToComposite("0 Byte(Hex format)", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, true, false, 1 ,1);
		lblBusSpeed = GuiUtils.addLabelToComposite("Bus Speed:", grpBusInfo, SWT.NONE, SWT.LEFT, SWT.CENTER, false, false, 1 ,1);
		cmbBusSpeed = GuiUtils.addComboToComposite(grpBusInfo, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 3, 1);
		btnCbxRtsCts = GuiUtils.addButtonToComposite("Enable RTS/CTS", "Enables you to implement flow controls over this bus.", grpBusInfo, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		btnCbxCsNative = GuiUtils.addButtonToComposite("CS Native", "When selected, sets CPHA=1", grpBusInfo, SWT.CHECK, SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lblCsPin = GuiUtils.addLabelToComposite("CS Pin:", grpBusInfo, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1 ,1);
		cmbCsPin =  GuiUtils.addComboToComposite(grpBusInfo, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		//layout for bus additional options section (IBI Purpose)
		Composite grpAdditionalOptions = GuiUtils.addCompositeToComposite(grpBusInfo, SWT.NONE, SWT.FILL, SWT.FILL, true, true, 4, 1, 3);
		btnCbxIbiEnable = GuiUtils.addButtonToComposite("IBI Enable", "", grpAdditionalOptions, SWT.CHECK, SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		lblIbiPurpose = GuiUtils.addLabelToComposite("IBI Purpose:", grpAdditionalOptions, SWT.NONE, SWT.CENTER, SWT.CENTER, false, false, 1 ,1);
		cmbIbiPurpose = GuiUtils.addComboToComposite(grpAdditionalOptions, SWT.READ_ONLY, SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		// Settles text typed into the combo onto a list item when focus leaves it.
		cmbBusType.addFocusListener(new FocusAdapter()
		{
			/**
			 * fix value if entered manually
			 * 
			 * @param e
			 */
			public void focusLost(FocusEvent e)
			{
				GuiUtils.chooseComboItemByValue(cmbBusType);
			}
		});
		
		// A type change marks the model modified, reapplies availability and, for a real type with
		// a sensor, tries autofill.
		cmbBusType.addModifyListener(new ModifyListener()
		{
			/**
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				setModified();
				setBusAvailability();
				if(_sensor != null && cmbBusType.getSelectionIndex() > 0)
					autofillBusFromMetadata(_sensor);
			}
		});
		
		// The address text limit is two hex characters per byte of the chosen I3C address type.
		// E.g. size 2 gives "2 Bytes(Hex format)" and a limit of 4; no selection falls back to 1
		// byte and 2 characters.
		cmbAddressType.addModifyListener(new ModifyListener()
		{
			/**
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				setModified();
				if(cmbAddressType.getSelectionIndex() >= 0)
				{
					Integer size = infoStore.getI3CAddressSizeByTypeName(cmbAddressType.getText());
					if (size > 1)
						lblhexFormat.setText(size+ " Bytes(Hex format)");
					else
						lblhexFormat.setText(size+ " Byte(Hex format)");
					// The address is emptied on every address type change, since its width may
					// differ.
					txtBusAddress.setText("");
					txtBusAddress.setTextLimit(size *2);
				}
				else
				{
					lblhexFormat.setText("1 Byte(Hex format)");
					txtBusAddress.setTextLimit(2);
				}
			}
		});

		// The remaining modify listeners only mark the model modified.
		spnBusInstance.addModifyListener(new ModifyListener()
		{
			
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				setModified();				
			}
		});
		
		txtBusAddress.addModifyListener(new ModifyListener()
		{
			
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				setModified();	
			}
		});
		
		cmbBusSpeed.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent arg0)
			{
				GuiUtils.chooseComboItemByValue(cmbBusSpeed);
			}			
		});
		
		cmbBusSpeed.addModifyListener(new ModifyListener()
		{
			
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				setModified();				
			}
		});
		
		cmbCsPin.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent arg0)
			{
				GuiUtils.chooseComboItemByValue(cmbCsPin);

			}
		});
		
		cmbCsPin.addModifyListener(new ModifyListener()
		{
			
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				setModified();				
			}
		});
		
		cmbIbiPurpose.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent arg0)
			{
				GuiUtils.chooseComboItemByValue(cmbIbiPurpose);
			}
		});
		
		cmbIbiPurpose.addModifyListener(new ModifyListener()
		{
			
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				setModified();				
			}
		});
		
		// Checking CS native disables the pin combo and clears its pin, matching fillData; both
		// selection events behave the same.
		btnCbxCsNative.addSelectionListener(new SelectionListener()
		{
			
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				cmbCsPin.setEnabled(!((Button)arg0.getSource()).getSelection());
				lblCsPin.setEnabled(cmbCsPin.getEnabled());
				if(!cmbCsPin.getEnabled())
					cmbCsPin.deselectAll();
				setModified();				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				cmbCsPin.setEnabled(!((Button)arg0.getSource()).getSelection());
				lblCsPin.setEnabled(cmbCsPin.getEnabled());
				if(!cmbCsPin.getEnabled())
					cmbCsPin.deselectAll();
				setModified();
				
			}
		});
		
		// The IBI checkbox drives the purpose combo the same way, enabling it only while checked.
		btnCbxIbiEnable.addSelectionListener(new SelectionListener()
		{
			
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				cmbIbiPurpose.setEnabled(((Button)arg0.getSource()).getSelection());
				lblIbiPurpose.setEnabled(cmbIbiPurpose.getEnabled());
				if(!cmbIbiPurpose.getEnabled())
					cmbIbiPurpose.deselectAll();
				setModified();				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				cmbIbiPurpose.setEnabled(((Button)arg0.getSource()).getSelection());
				lblIbiPurpose.setEnabled(cmbIbiPurpose.getEnabled());
				if(!cmbIbiPurpose.getEnabled())
					cmbIbiPurpose.deselectAll();
				setModified();				
			}
		});
		
		// Fix the minimum width of the hex format label.
		((GridData)lblhexFormat.getLayoutData()).minimumWidth = (int)(GuiUtils.getButtonWidth(lblhexFormat)*1.2);
		// Zero spacing and margins keep the nested IBI row aligned with the group's own rows.
		GridLayout grdAddtionOptionsLayout = (GridLayout) grpAdditionalOptions.getLayout();
		grdAddtionOptionsLayout.verticalSpacing = 0;
		grdAddtionOptionsLayout.marginWidth = 0;
		grdAddtionOptionsLayout.marginHeight = 0;
		// By default the address combo is hidden and excluded, leaving the text box; fillData
		// swaps them when a sensor supplies an address list.
		GridData comboData = (GridData)cmbBusAddress.getLayoutData();
		comboData.exclude = true;
		cmbBusAddress.setVisible(false);
		grpBusInfo.layout();
		// init runs last because it fills the type and address type combos created above.
		init();
		return grpBusInfo;
	}

}

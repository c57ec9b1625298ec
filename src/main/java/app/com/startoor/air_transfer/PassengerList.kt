package app.com.startoor.air_transfer

import app.com.startoor.common.DrawerActivity

class PassengerList : DrawerActivity()

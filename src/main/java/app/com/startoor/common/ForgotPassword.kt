package app.com.startoor.common

class ForgotPassword : DrawerActivity()
